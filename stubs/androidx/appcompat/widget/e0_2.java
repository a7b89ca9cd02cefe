// Stand-in for the shrunk library's API 29 notification helpers.
package androidx.appcompat.widget;

import android.app.Notification;

public final class e0_2 {
    public static void h(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void i(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void j(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }
}
