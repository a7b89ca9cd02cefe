// Stand-in for the shrunk AndroidX ViewCompat (insets part).
package g0;

import android.view.View;
import android.view.WindowInsets;

public final class o_2 {
    private o_2() {
    }

    public static final class c_2 {
        private c_2() {
        }

        // getRootWindowInsets, or null when the view is not attached
        public static w_2 a(View view) {
            WindowInsets insets = view.getRootWindowInsets();
            return insets == null ? null : new w_2(insets);
        }
    }
}
