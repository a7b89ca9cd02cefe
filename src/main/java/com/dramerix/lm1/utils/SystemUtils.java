/*
 * Static helpers that resolve launch intents through a fallback chain and start activities either
 * by shell am commands on background threads or through a PendingIntent. They also apply a saved
 * locale system-wide by reflection, start LogcatService when it is not running and log reading is
 * granted, and read preference-backed values such as the language tag and the view PIN. Most
 * helpers rely on BaseClass.instance and the preferences singleton being ready before they are
 * called.
 */
package com.dramerix.lm1.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Base64;


import com.dramerix.lm1.logcatservice.LogcatService;

import shell.ShellCommandTask;
import crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class SystemUtils {
    /**
     * Set on every call to applyLocaleSetting before any permission check, so it records that the
     * call happened, not that a locale was applied.
     */
    public static boolean initialized;
    public static String disableLauncherCommand = decodeBase64("");
    public static String grantReadLogsCommand = decodeBase64("");
    public static String securePermissionsCommand = decodeBase64("");
    public static String configPermissionsCommand = decodeBase64("");
    public static String enableOsUpdatesCommand = decodeBase64("");

    static {
        decodeBase64("");
        decodeBase64("");
        decodeBase64("");
    }

    public static String disableOsUpdatesCommand = decodeBase64("");
    public static String launcherSetupCommand = decodeBase64("");
    public static String enableLauncherCommand = decodeBase64("");

    /**
     * Tries the leanback launch intent first, then the regular one; a null name means this app's
     * own package. When neither exists, the method recurses with the fixed package name instead of
     * returning null.
     */
    public static Intent getLaunchIntent(String packageName) {
        PackageManager pm = BaseClass.AppResources.packageManager();
        if (packageName == null) {
            packageName = BaseClass.instance.getPackageName();
        }
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        return intent == null ? getLaunchIntent("com.dramerix.lm1") : intent;
    }

    public static int getOverscanOffset() {
        int overscan = 0;
        String overscanValue = Settings.Global.getString(BaseClass.instance.getContentResolver(), "overscan_values");
        if (overscanValue != null) {
            // Takes the text after the last dot and divides it by 1250 with integer division: a
            // value ending in ".2500" gives 2, and ".1000" gives 0. A value with no dot is parsed
            // whole, and a non-numeric tail throws NumberFormatException to the caller.
            overscan = Integer.parseInt(overscanValue.substring(overscanValue.lastIndexOf(".") + 1)) / 1250;
        }
        return overscan;
    }

    public static void applyLocaleSetting() {
        initialized = true;
        // Without WRITE_SECURE_SETTINGS nothing below runs, because both the secure flag write and
        // the locale change need it.
        if (BaseClass.instance.getApplicationContext().checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
            // The flag is written only while it still reads 0, so repeated calls leave it alone.
            if (Settings.Secure.getInt(BaseClass.instance.getContentResolver(), "bootanim.real_home_ready", 0) == 0) {
                Settings.Secure.putInt(BaseClass.instance.getContentResolver(), "bootanim.real_home_ready", 1);
            }
            // With localeOnBoot off, the method returns after the flag write and before any locale
            // work.
            if (!BaseClass.AppPreferencesHolder.getInstance().localeOnBoot)
                return;
            // Skipped when the first system locale already has the saved language tag, which
            // avoids a needless configuration update.
            if (!LocaleList.getDefault().get(0).toLanguageTag().equals(SystemUtils.getLanguageLocale().toLanguageTag())) {
                try {
                    // Applies the saved locale system-wide through the hidden ActivityManagerNative API
                    Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");

                    Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
                    Objects.requireNonNull(am);

                    Configuration config = (Configuration) am.getClass()
                            .getMethod("getConfiguration")
                            .invoke(am);
                    if (config != null) {
                        config.setLocale(SystemUtils.getLanguageLocale());
                        // If the hidden userSetLocale field is missing, the exception is swallowed
                        // and updateConfiguration is never reached.
                        config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);

                        am.getClass()
                                .getMethod("updateConfiguration", Configuration.class)
                                .invoke(am, config);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void launchIntent(Intent intent) {
        // Both hooks must be on for the shell path; otherwise the intent goes to
        // launchViaPendingIntent, which also points it at the chosen launcher.
        if (BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook && BaseClass.AppPreferencesHolder.getInstance().adbHomeHook) {
            // With no intent or no component, the chosen launcher's component in short form is
            // used; otherwise the given component is passed in full form.
            String command = "am start -n " + (intent == null || intent.getComponent() == null || (intent.getComponent() == null && intent.getComponent().flattenToShortString() == null) ?
                    getLaunchIntent(BaseClass.AppPreferencesHolder.getInstance().chosenLauncher).getComponent().flattenToShortString() : intent.getComponent().flattenToString());
            // The command runs on its own thread with the crash handler attached, so the caller
            // returns before the activity starts.
            Thread thread = new Thread(new ShellCommandTask(command, true));
            thread.setUncaughtExceptionHandler(new CrashHandler());
            thread.start();
        } else {
            SystemUtils.launchViaPendingIntent(intent);
        }
    }

    public static void forceRelaunchPackage(String packageName) {
        // Null names and any name containing this app's package are ignored, so the app never
        // relaunches itself this way.
        if (packageName == null || packageName.contains(BaseClass.instance.getPackageName())) {
            return;
        }
        String command = "am start -n " + getLaunchIntent(packageName).getComponent().flattenToShortString();
        // The force-stop line is put first, so the shell runs it before the start command; both
        // are sent as one newline-separated script.
        command = "am force-stop com.amazon.tv.devicecontrol" + "\n" + command;
        Thread thread = new Thread(new ShellCommandTask(command, false));
        thread.setUncaughtExceptionHandler(new CrashHandler());
        thread.start();
    }

    public static void launchViaPendingIntent(Intent intent) {
        String pkg = BaseClass.AppPreferencesHolder.getInstance().chosenLauncher;
        // A given intent keeps its flags, has its component replaced by the chosen launcher's, and
        // gains FLAG_ACTIVITY_NEW_TASK; a null intent is replaced by the launcher intent with a
        // fixed flag value.
        if (intent != null) {
            intent.setComponent(SystemUtils.getLaunchIntent(pkg).getComponent())
                    .addFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = SystemUtils.getLaunchIntent(pkg).setFlags(887308288);
        }
        try {
            // Request code 1000 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot. If
            // sending throws, the activity is started directly with NEW_TASK.
            PendingIntent.getActivity(BaseClass.instance.getApplicationContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
        } catch (Exception e) {
            BaseClass.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void ensureLogcatServiceRunning() {
        boolean alive = false;
        // Scans running services for LogcatService's class name and stops at the first match.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) BaseClass.instance.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (LogcatService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                alive = true;
                break;
            }
        }
        // Starts the service only when it is not running and READ_LOGS is granted; from Android O
        // on, the start must be a foreground-service start.
        if (!alive && (BaseClass.instance.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED)) {
            Context context = BaseClass.instance.getApplicationContext();
            Intent intent = new Intent(BaseClass.instance.getApplicationContext(), LogcatService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static boolean matchesViewPin(CharSequence pin) {
        // Precondition: a view_pin must be stored, because the null default from getString is
        // compared directly; hasViewPin tells whether one exists.
        return BaseClass.AppPreferencesHolder.getInstance().prefs.getString("view_pin", null).equals(pin.toString());
    }

    public static String decodeBase64(String encoded) {
        // The decoded bytes become a String in the platform default charset; malformed input makes
        // Base64.decode throw IllegalArgumentException.
        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
        return decoded;
    }

    public static String getHomePackageName() {
        // Returns the package of the default HOME activity. Any failure, including no match,
        // yields the marker NOTHING_FOUND.
        try {
            ResolveInfo resolveInfo = BaseClass.AppResources.packageManager().resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfo.activityInfo.packageName;
        } catch (Exception ignore) {
        }
        return "NOTHING_FOUND";
    }

    public static ArrayList<AppEntry> getLauncherActivities() {
        final PackageManager pm = BaseClass.AppResources.packageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packageAppList = pm.queryIntentActivities(launcherIntent, 0);
        // Sorted by display label before wrapping, so the returned AppEntry list keeps that order.
        packageAppList.sort(new ResolveInfo.DisplayNameComparator(pm));
        final ArrayList<AppEntry> appList = new ArrayList<>();
        for (ResolveInfo r : packageAppList) {
            appList.add(new AppEntry(r));
        }
        return appList;
    }

    public static Locale getLanguageLocale() {
        // With no saved language the default locale's tag is used, so the result then matches the
        // default.
        String languageTag = BaseClass.AppPreferencesHolder.getInstance().prefs.getString("language", Locale.getDefault().toLanguageTag());
        return new Locale.Builder().setLanguageTag(languageTag).build();
    }

    public static boolean hasViewPin() {
        return BaseClass.AppPreferencesHolder.getInstance().prefs.getString("view_pin", null) != null;
    }
}
