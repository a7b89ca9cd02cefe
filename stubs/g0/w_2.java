// Stand-in for the shrunk AndroidX WindowInsetsCompat, over the platform WindowInsets.
package g0;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class w_2 {
    final WindowInsets insets;

    w_2(WindowInsets insets) {
        this.insets = insets;
    }

    // toWindowInsetsCompat
    public static w_2 g(WindowInsets insets, View view) {
        // The view argument is ignored and null insets are not checked in this stub, unlike
        // AndroidX, which throws on null insets and, for an attached view, also records its root
        // window insets and root view bounds.
        return new w_2(insets);
    }

    // getSystemWindowInsetBottom
    public final int a() {
        return insets.getSystemWindowInsetBottom();
    }

    // getSystemWindowInsetLeft
    public final int b() {
        return insets.getSystemWindowInsetLeft();
    }

    // getSystemWindowInsetRight
    public final int c() {
        return insets.getSystemWindowInsetRight();
    }

    // getSystemWindowInsetTop
    public final int d() {
        return insets.getSystemWindowInsetTop();
    }

    // toWindowInsets
    public final WindowInsets f() {
        return insets;
    }

    // Builder: replaces the system window insets of a copy
    public abstract static class d {
        // setSystemWindowInsets
        public abstract void d(z.b_2 insets);

        // build
        public abstract w_2 b();
    }

    // Builder before API 29
    public static final class a_2 extends d {
        WindowInsets insets;

        public a_2(w_2 source) {
            insets = source.insets;
        }

        @Override
        public final void d(z.b_2 values) {
            insets = insets.replaceSystemWindowInsets(values.a, values.b, values.c, values.d);
        }

        @Override
        public final w_2 b() {
            return new w_2(insets);
        }
    }

    // Builder on API 29
    public static class b_2 extends d {
        final WindowInsets.Builder builder;

        public b_2(w_2 source) {
            builder = new WindowInsets.Builder(source.insets);
        }

        @Override
        public void d(z.b_2 values) {
            builder.setSystemWindowInsets(Insets.of(values.a, values.b, values.c, values.d));
        }

        @Override
        public final w_2 b() {
            return new w_2(builder.build());
        }
    }

    // Builder from API 30: as on 29, with the system bars set through their type
    public static final class c_2 extends b_2 {
        public c_2(w_2 source) {
            super(source);
        }

        @Override
        public void d(z.b_2 values) {
            builder.setInsets(WindowInsets.Type.systemBars(), Insets.of(values.a, values.b, values.c, values.d));
        }
    }
}
