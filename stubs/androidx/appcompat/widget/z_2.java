// Stand-in for the shrunk library's API 26 helpers: foreground service start, the service's
// notification channel removal, pinned shortcut request.
package androidx.appcompat.widget;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public final class z_2 {
    // Removes LogcatService's notification channel
    public static void e(NotificationManager manager) {
        manager.deleteNotificationChannel("lm_sw_nw");
    }

    public static ComponentName f(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static boolean g(ShortcutManager manager, ShortcutInfo shortcut) {
        return manager.requestPinShortcut(shortcut, null);
    }
}
