/*
 * Resolves the component named by the component system property against the app's manifest, starts
 * a local daemon on port 5555 and registers the settings screens the root screen links to. It then
 * builds that service or activity under Robolectric. For an activity it prints the visible texts
 * of its window and of each open dialog, then the intents for services and activities it started;
 * for a service it only reports that it started. The daemon is stopped in finally whatever
 * happens.
 */
package com.dramerix.lm1;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: creates one component of the manifest in Robolectric and prints the texts of
 * the screen it shows. Not a test of the default run (its name matches no Surefire pattern):
 * mvn -B test -Dtest=StartApp [-Dcomponent=OverscanActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The default starts with a dot and so names a class relative to the package: it becomes
        // com.dramerix.lm1.main.MainActivity at Class.forName.
        String name = System.getProperty("component", ".main.MainActivity");
        // A plain class name (OverscanActivity, AdbShellScriptsFragment) names the manifest's component of that name.
        android.content.pm.PackageInfo manifest = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.dramerix.lm1",
                android.content.pm.PackageManager.GET_ACTIVITIES | android.content.pm.PackageManager.GET_SERVICES | android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS);
        for (android.content.pm.ComponentInfo info : concat(manifest.activities, manifest.services)) {
            // A plain name X matches a.b.X and also a nested a.b.Outer$X; when several entries end
            // that way the last in the list wins, services coming after activities. A name with no
            // match reaches Class.forName unchanged.
            if (info.name.endsWith("." + name) || info.name.endsWith("$" + name)) name = info.name;
        }
        Class<?> type = Class.forName(name.startsWith(".") ? "com.dramerix.lm1" + name : name);
        adbd.AdbDaemonStub daemon = new adbd.AdbDaemonStub(5555);
        daemon.start();
        // LOGCAT_FILE must be set in the environment, because a null path makes the File
        // constructor throw; an existing file is left as it is.
        new java.io.File(System.getenv("LOGCAT_FILE")).createNewFile();
        // The host plays a Fire TV: its vendor feature and the settings screens the root screen links to.
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature("amazon.hardware.fire_tv", true);
        for (Intent intent : new Intent[]{com.dramerix.lm1.main.MainActivity.networkSettingsIntent, com.dramerix.lm1.main.MainActivity.appStoreIntent,
                com.dramerix.lm1.main.MainActivity.mirroringIntent, com.dramerix.lm1.main.MainActivity.myFireTvIntent,
                com.dramerix.lm1.main.MainActivity.appsSettingsIntent, com.dramerix.lm1.main.MainActivity.developerSettingsIntent,
                com.dramerix.lm1.main.MainActivity.deviceControlIntent, com.dramerix.lm1.main.MainActivity.remotesIntent}) {
            // Intents without an explicit component get one under com.android.settings, named
            // after their action, plus a filter for that action in the default category, so
            // resolving the implicit intent finds an activity.
            ComponentName component = intent.getComponent() != null ? intent.getComponent() : new ComponentName("com.android.settings", intent.getAction());
            packages.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(intent.getAction());
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent.getComponent() == null) packages.addIntentFilterForActivity(component, filter);
        }
        try {
            if (Service.class.isAssignableFrom(type)) {
                // startCommand(0, 1) runs onStartCommand with no flags and start id 1, after
                // onCreate.
                Robolectric.buildService(type.asSubclass(Service.class)).create().startCommand(0, 1);
                System.out.println(type.getSimpleName() + " started");
            } else {
                Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
                // Runs work the activity posted during setup before its texts are read.
                ShadowLooper.idleMainLooper();
                System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                print(activity.getWindow().getDecorView(), "");
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) { System.out.println("== dialog"); print(dialog.getWindow().getDecorView(), ""); }
                }
                // Each loop drains one queue of intents the app asked to start, printing them in
                // order.
                for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) System.out.println("== started service " + started);
                for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) System.out.println("== started activity " + started);
            }
        } finally {
            daemon.stop();
        }
    }

    /**
     * Both arrays must be non-null; the result keeps activities before services.
     */
    private static java.util.List<android.content.pm.ComponentInfo> concat(android.content.pm.ComponentInfo[] a, android.content.pm.ComponentInfo[] b) {
        java.util.List<android.content.pm.ComponentInfo> all = new java.util.ArrayList<>(java.util.Arrays.asList(a));
        all.addAll(java.util.Arrays.asList(b));
        return all;
    }

    private static void print(View view, String indent) {
        // Invisible views and their whole subtrees are skipped, and empty texts are not printed;
        // the indent grows by two spaces only for children of a ListView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // A view whose tag is a k_2 with a non-null n also prints, one per line, the c of each
        // element of n, followed by its d when that is not null.
        if (view.getTag() instanceof androidx.leanback.widget.k_2 && ((androidx.leanback.widget.k_2) view.getTag()).n != null) {
            for (androidx.leanback.widget.k_2 sub : ((androidx.leanback.widget.k_2) view.getTag()).n) {
                System.out.println(indent + "  > " + sub.c + (sub.d != null ? " - " + sub.d : ""));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view instanceof android.widget.ListView ? "  " : ""));
        }
    }
}
