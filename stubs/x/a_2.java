// Stand-in for the shrunk AndroidX ContextCompat (permission check).
package x;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    // checkSelfPermission
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
