package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dramerix.lm1.launcher.LMUHandler;
import com.dramerix.lm1.logcatservice.LogcatService;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.LauncherStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adbd.AdbDaemonStub;
import logreader.LogEntry;

/** The logcat service, its line rules, and the three places that start it. */
@RunWith(RobolectricTestRunner.class)
public class LogcatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdbDaemonStub daemon;
    private ServiceController<LogcatService> controller;

    @Before public void setUp() throws Exception {
        daemon = new AdbDaemonStub(5555);
        daemon.start();
        BaseClass.AppPreferencesHolder.instance = null;
    }

    @After public void tearDown() {
        if (controller != null && controller.get().reader != null) controller.get().reader.close();
        daemon.stop();
    }

    private void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("LMWOLF", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
        BaseClass.AppPreferencesHolder.instance = null;
    }

    private static void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private LogcatService service() {
        controller = Robolectric.buildService(LogcatService.class).create();
        return controller.get();
    }

    private static void feed(LogcatService service, String tag, String message) {
        String now = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        service.listener.onLogEntries(List.of(new LogEntry(now, tag, message)));
        ShadowLooper.idleMainLooper();
    }

    private Intent nextActivity() { return Shadows.shadowOf(app).getNextStartedActivity(); }

    /** Waits up to 8 s for count lines, then 500 ms more for any stray ones. */
    private List<String> waitForLines(int count) throws InterruptedException {
        for (int i = 0; i < 160 && daemon.lines.size() < count; i++) Thread.sleep(50);
        Thread.sleep(500);
        synchronized (daemon.lines) { return new ArrayList<>(daemon.lines); }
    }

    @Test public void storedTriggerIndexPicksItsTagAndText() {
        installApp("some.launcher");
        prefs("LM_CHOSEN_LAUNCHER", "some.launcher");
        prefs("LM_TRIGGER_METHOD", 1);
        LogcatService service = service();
        feed(service, "OZ-DCS:HomePressReceiver", "DCS amazon.intent.action.HOME_PRESSED received");
        assertNull(nextActivity());
        feed(service, "HomeListener", "Received: amazon.intent.action.HOME_PRESSED");
        Intent started = nextActivity();
        assertNotNull(started);
        assertEquals("some.launcher", started.getComponent().getPackageName());
    }

    @Test public void shortcutKeysRelaunchStoredAppOnlyWithHookOnAndNeverThisApp() throws Exception {
        installApp("some.tv.app");
        prefs("LM_LOGCAT_SHORTCUT3_APP", "some.tv.app");
        feed(service(), "OZ-DCS:KeyPressReceiver", "Received keyCode: KEYCODE_APP_3");
        prefs("LM_USE_LOGCAT_SHORTCUT_HOOK", true);
        LogcatService service = controller.get();
        feed(service, "OZ-DCS:KeyPressReceiver", "Received keyCode: KEYCODE_APP_1"); // defaults to this app
        feed(service, "SomeOtherTag", "Received keyCode: KEYCODE_APP_3");
        feed(service, "OZ-DCS:KeyPressReceiver", "Received keyCode: KEYCODE_APP_3");
        // Relaunches the earlier lines wrongly caused would have been sent first
        assertEquals(List.of("am force-stop com.amazon.tv.devicecontrol", "am start -n some.tv.app/.Main", "exit"), waitForLines(3));
    }

    @Test public void launcherSettingsTabFailureOpensSystemSettings() {
        LogcatService service = service();
        feed(service, "OtherActivity", "Unable to start settings tab x com.amazon.tv.launcher");
        feed(service, "ST-HudActivity", "Unable to start settings tab x some.other.app");
        assertNull(nextActivity());
        feed(service, "ST-HudActivity", "Unable to start settings tab x com.amazon.tv.launcher");
        Intent started = nextActivity();
        assertNotNull(started);
        assertEquals("android.settings.SETTINGS", started.getAction());
    }

    @Test public void serviceRunsInForegroundBindsItselfSurvivesTaskRemovalAndCleansUp() throws Exception {
        controller = Robolectric.buildService(LogcatService.class).create().startCommand(0, 1);
        LogcatService service = controller.get();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("lm_sw_nw", Shadows.shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(R.mipmap.ic_launcher, Shadows.shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertNotNull(nm.getNotificationChannel("lm_sw_nw"));
        assertTrue(service.reader.listeners.contains(service.listener));

        service.onTaskRemoved(null);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            assertEquals(LogcatService.class.getName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }

        for (int i = 0; i < 100 && service.reader.logcatProcess == null; i++) Thread.sleep(20);
        Process logcat = service.reader.logcatProcess;
        assertNotNull(logcat);
        controller.destroy();
        assertTrue(logcat.waitFor(3, java.util.concurrent.TimeUnit.SECONDS));
        service.reader.thread.join(3000);
        assertFalse(service.reader.thread.isAlive());
        assertNull(nm.getNotificationChannel("lm_sw_nw"));
    }

    @Test public void homeHandlerStartsServiceThenOpensSettingsOrTheChosenLauncher() {
        installApp("some.launcher");
        prefs("LM_CHOSEN_LAUNCHER", "some.launcher");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).putExtra("navigate_node", "l_settings");
        LMUHandler handler = Robolectric.buildActivity(LMUHandler.class, home).setup().get();
        assertTrue(handler.isFinishing());
        assertEquals(LogcatService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("android.settings.SETTINGS", nextActivity().getAction());

        Robolectric.buildActivity(LMUHandler.class, home.putExtra("navigate_node", "other")).setup();
        assertEquals("some.launcher", nextActivity().getComponent().getPackageName());
    }

    @Test public void stubAndAppStartServiceOnlyWithReadLogsAndWhenNotRunning() {
        Robolectric.buildActivity(LauncherStub.class).setup();
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        Shadows.shadowOf(app).grantPermissions("android.permission.READ_LOGS");
        LauncherStub stub = Robolectric.buildActivity(LauncherStub.class).setup().get();
        assertTrue(stub.isFinishing());
        assertEquals(LogcatService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.onCreate();
        assertEquals(LogcatService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LogcatService.class);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        Robolectric.buildActivity(LauncherStub.class).setup();
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
