// Stand-in for the shrunk AppCompat ViewUtils: the reflective View.computeFitSystemWindows, or null when it cannot be reached.
package androidx.appcompat.widget;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public final class i1_2 {
    public static final Method a;

    static {
        Method method = null;
        try {
            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
            method.setAccessible(true);
        } catch (Exception ex) {
            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
            method = null;
        }
        a = method;
    }

    private i1_2() {
    }
}
