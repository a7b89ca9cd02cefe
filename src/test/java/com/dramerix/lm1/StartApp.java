package com.dramerix.lm1;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: creates one component of the manifest in Robolectric and prints the texts of
 * the screen it shows. Not a test of the default run (its name matches no Surefire pattern):
 * mvn -B test -Dtest=StartApp [-Dcomponent=.main.OverscanActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("component", ".main.MainActivity");
        Class<?> type = Class.forName(name.startsWith(".") ? "com.dramerix.lm1" + name : name);
        adbd.AdbDaemonStub daemon = new adbd.AdbDaemonStub(5555);
        daemon.start();
        try {
            if (Service.class.isAssignableFrom(type)) {
                Robolectric.buildService(type.asSubclass(Service.class)).create().startCommand(0, 1);
                System.out.println(type.getSimpleName() + " started");
            } else {
                Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                print(activity.getWindow().getDecorView(), "");
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) { System.out.println("== dialog"); print(dialog.getWindow().getDecorView(), ""); }
                }
            }
        } finally {
            daemon.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view instanceof android.widget.ListView ? "  " : ""));
        }
    }
}
