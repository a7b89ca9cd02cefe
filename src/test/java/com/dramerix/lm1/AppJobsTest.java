package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.main.OverscanActivity;
import com.dramerix.lm1.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import adbd.AdbDaemonStub;
import scripts.FRScriptDbHelper;
import scripts.ShellScript;

/** One short test a job, through the app's own code as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private AdbDaemonStub daemon;

    @Before public void startDaemon() throws Exception { daemon = new AdbDaemonStub(5555); daemon.start(); }
    @After public void stopDaemon() { daemon.stop(); }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private List<String> waitForLines(int count) throws InterruptedException {
        for (int i = 0; i < 200 && daemon.lines.size() < count; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        synchronized (daemon.lines) { return new ArrayList<>(daemon.lines); }
    }

    @Test public void mainScreenShowsLauncherOptionsRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.action_launcher_options)));
    }

    @Test public void overscanStepsResetsAndCancels() {
        OverscanActivity activity = Robolectric.buildActivity(OverscanActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(2, SystemUtils.getOverscanOffset());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(1, SystemUtils.getOverscanOffset());
        activity.Cancel(null);
        assertEquals(0, SystemUtils.getOverscanOffset());
        activity.applyOverscan("INCREASE");
        activity.Reset(null);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0.000000 0.000000 0.000000 0.000000", Settings.Global.getString(context.getContentResolver(), "overscan_values"));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), "overscan_enabled", -1));
    }

    @Test public void forceRelaunchSendsItsLinesToTheDaemon() throws Exception {
        SystemUtils.forceRelaunchPackage("some.other.app");
        List<String> lines = waitForLines(3);
        assertEquals("am force-stop com.amazon.tv.devicecontrol", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("am start -n com.dramerix.lm1/"));
        assertEquals("exit", lines.get(2));
    }

    @Test public void bootReceiverHandsEnabledScriptsToRetainer() {
        Context context = RuntimeEnvironment.getApplication();
        FRScriptDbHelper db = new FRScriptDbHelper(context);
        android.content.ContentValues row = new android.content.ContentValues();
        for (String[] values : new String[][]{{"a", "echo a", "true"}, {"b", "echo b", "false"}, {"c", "echo c", "true"}}) {
            row.put("label", values[0]); row.put("data", values[1]); row.put("exec_on_boot", values[2]);
            db.getWritableDatabase().insert("shell_data", null, row);
        }
        new MainActivity.Observer().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = Shadows.shadowOf((android.app.Application) context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.Retainer.class.getName(), started.getComponent().getClassName());
        assertEquals("echo a\necho c\n", com.dramerix.lm1.main.ShellSession.initialCommand);
        ArrayList<ShellScript> scripts = db.getScripts();
        assertEquals(3, scripts.size());
    }

    @Test public void freshTriggerLineFromLogcatLaunchesTheChosenLauncherAndAStaleOneDoesNot() throws Exception {
        java.nio.file.Path logcat = java.nio.file.Path.of(System.getenv("LOGCAT_FILE"));
        logcat.toFile().createNewFile();
        com.dramerix.lm1.logcatservice.LogcatService service = Robolectric.buildService(com.dramerix.lm1.logcatservice.LogcatService.class).create().startCommand(0, 1).get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.dramerix.lm1.utils.BaseClass.AppPreferencesHolder.getInstance();
        String tag = com.dramerix.lm1.utils.BaseClass.AppPreferencesHolder.selectedTrigger;
        String text = com.dramerix.lm1.utils.BaseClass.AppPreferencesHolder.triggerApp;
        try {
            // One line from midnight, and one from a day before whose clock reads a minute later than now
            String later = new java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + 60000));
            service.listener.onLogEntries(java.util.List.of(new logreader.LogEntry("00:00:00.000", tag, text), new logreader.LogEntry(later, tag, text)));
            ShadowLooper.idleMainLooper();
            assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
            // The device logs the trigger line, through the logcat stand-in; it is logged again until
            // the reader, once it runs, has caught one.
            Intent started = null;
            for (int i = 0; i < 30 && started == null; i++) {
                String now = new java.text.SimpleDateFormat("MM-dd HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date());
                java.nio.file.Files.writeString(logcat, now + " I/" + tag + "( 321): " + text + "\n", java.nio.file.StandardOpenOption.APPEND);
                Thread.sleep(300);
                ShadowLooper.idleMainLooper();
                started = Shadows.shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(started);
        } finally {
            service.reader.close();
        }
    }
}
