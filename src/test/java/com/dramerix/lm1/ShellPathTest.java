/*
 * Robolectric tests that click through MainActivity's rows and follow each resulting shell session
 * through ShellService to an AdbDaemonStub listening on localhost:5555, then check what reached
 * the daemon and what came back to the screen. Each test drives the UI with click and waits with
 * waitUntil, which idles the main looper so results posted from background threads get delivered.
 * It then checks with assertSession, which consumes the daemon's recorded lines. setUp registers
 * the service's binder before any activity is built, so the app's bind reaches this one instance,
 * whose connections the tests inspect. Static state shared with the app (the preferences holder,
 * pending dialogs and ShellSession's initial command) is cleared around every test so one test's
 * leftovers cannot change another's path.
 */
package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.k_2;

import com.dramerix.lm1.adblnk.ShellService;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.main.ShellSession;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adbd.AdbDaemonStub;
import app.dialog.DialogTask;

/** The ADB shell path: screens → ShellSession → ShellService → daemon, and back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellPathTest {
    /**
     * Package names the OS-updates test installs; since the daemon runs nothing, that test sets
     * their enabled state itself to what the block or enable command would leave.
     */
    private static final String[] OTA = {"com.amazon.tv.forcedotaupdater.v2", "com.amazon.device.software.ota", "com.amazon.device.software.ota.override"};
    private Application app;
    /**
     * Reassigned by tests that restart the daemon, so tearDown stops the latest one.
     */
    private AdbDaemonStub daemon;
    private ShellService service;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test in the JVM, so they are cleared here before anything
        // reads them and again in tearDown.
        BaseClass.AppPreferencesHolder.instance = null;
        DialogTask.pendingDialogs.clear();
        // create() runs the service's onCreate; the same instance is then handed out on bind, so
        // the tests can read its connections and shellSessions fields directly.
        service = Robolectric.buildService(ShellService.class).create().get();
        // Robolectric binds no service by itself: bindService gets the app's own ShellService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShellService.class), service.binder);
        // Port 5555 matches the "localhost:5555" key the service files its connection under, as
        // checked in the permissions test.
        daemon = new AdbDaemonStub(5555);
        daemon.start();
    }

    @After public void tearDown() {
        daemon.stop();
        BaseClass.AppPreferencesHolder.instance = null;
        DialogTask.pendingDialogs.clear();
        ShellSession.initialCommand = null;
    }

    /**
     * Polls up to 800 times with a 25 ms sleep, about 20 seconds, idling the main looper each
     * round so work that session threads post to the main thread gets run; a last idle runs
     * anything posted after the final check before the condition is asserted with the message
     * what.
     */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        ShadowLooper.idleMainLooper();
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Depth-first, collecting the text of every visible TextView (button labels included, as
     * Button is a TextView); a view that is not VISIBLE hides its whole subtree, so gone parts of
     * a dialog add nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Texts of every dialog shown so far (showing only: the ones still on screen). */
    private static List<String> dialogTexts(boolean showingOnly) {
        List<String> out = new ArrayList<>();
        // getShownDialogs keeps dismissed dialogs until ShadowDialog.reset, so with showingOnly
        // false a short-lived dialog such as the connecting one is still found after it closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (!showingOnly || d.isShowing()) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first search for the first visible view whose tag is a k_2 with a equal to id; hidden
     * subtrees are skipped, and null means no such row is on screen.
     */
    private static View row(View view, long id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getTag() instanceof k_2 && ((k_2) view.getTag()).a == id) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each id is looked up again from the decor view after the previous click, since a click can
     * change which rows are on screen; click(activity, 51L, 102L) clicks row 51 and then finds 102
     * among the rows shown afterwards.
     */
    private static void click(MainActivity activity, long... ids) {
        for (long id : ids) {
            View row = row(activity.getWindow().getDecorView(), id);
            assertNotNull("row " + id, row);
            row.performClick();
        }
    }

    private static TextView guidanceDescription(MainActivity activity) { return activity.findViewById(R.id.guidance_opt_des); }

    private void assertSession(String message, String... lines) throws InterruptedException {
        // Waits only until at least as many lines as expected have arrived; extra lines that come
        // in before the copy below make the equality fail.
        waitUntil("lines " + List.of(lines) + " got " + daemon.lines, () -> daemon.lines.size() >= lines.length);
        // All dialogs shown, not only open ones, because the connecting and message dialogs may
        // already be closed by the time the lines are in.
        List<String> shown = dialogTexts(false);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.connecting)));
        assertTrue(shown.toString(), shown.contains(message));
        // Holding the list's lock keeps the daemon's client threads from adding lines while it is
        // copied.
        synchronized (daemon.lines) { assertEquals(List.of(lines), new ArrayList<>(daemon.lines)); }
        // Cleared so a later assertSession in the same test compares only its own session's lines.
        daemon.lines.clear();
    }

    @Test public void launcherSubmenuEnableAndDisableRunTheirLinesAndRefreshTheScreen() throws Exception {
        // READ_LOGS is granted for the whole test; the loop runs row 102 and then row 101 on the
        // same activity.
        shadowOf(app).grantPermissions("android.permission.READ_LOGS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long row : new long[]{102L, 101L}) {
            // Forgets earlier dialogs so that both assertSession's texts and the check for no open
            // dialog see only this round.
            ShadowDialog.reset();
            click(activity, 51L, row);
            String summary = guidanceDescription(activity).getText().toString();
            guidanceDescription(activity).setText(""); // only the refresh after the session fills it again
            // "enable" (102): launcher setup and enable lines; "disable" (101): one line; both end with exit.
            if (row == 102L) assertSession(app.getString(R.string.sh_enable_custom_launcher_wo_restart), "", "", "exit");
            else assertSession(app.getString(R.string.sh_disable_custom_launcher), "", "exit");
            // Passes only once the refreshed description equals the text captured before the
            // session and no dialog is still showing.
            waitUntil("launcher summary refreshed", () -> summary.equals(guidanceDescription(activity).getText().toString()) && dialogTexts(true).isEmpty());
        }
    }

    @Test public void osUpdatesBlockAndEnableRunTheirLinesAndShowTheNewState() throws Exception {
        // Set before the activity is built so its first screen already sees the device feature,
        // the permission and the installed update packages.
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        for (String name : OTA) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows 9 and then 4 lead to the screen whose rows 102 and 101 block and enable updates.
        click(activity, 9L, 4L);
        for (long row : new long[]{102L, 101L}) {
            ShadowDialog.reset();
            click(activity, row);
            // What the command does on the device: the three update packages change state.
            int state = row == 102L ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            // Row 102 blocks, so the packages become disabled; row 101 enables them. Doing this
            // before assertSession means the state has already changed when the screen refreshes
            // after the session.
            for (String name : OTA) app.getPackageManager().setApplicationEnabledSetting(name, state, 0);
            assertSession(app.getString(row == 102L ? R.string.blocking_os_updates : R.string.enabling_os_updates), "", "exit");
            // For row 102 the expected description is the update-status string, a space, then the
            // blocked string.
            String status = app.getString(R.string.system_update_status) + " " + app.getString(row == 102L ? R.string.blocked : R.string.unblocked);
            waitUntil("update state shown", () -> status.equals(guidanceDescription(activity).getText().toString()) && dialogTexts(true).isEmpty());
        }
    }

    @Test public void missingPermissionsAreAskedOfTheShellOverTheServicesOneConnection() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, 8L);   // display & sound without WRITE_SECURE_SETTINGS
        // One line reaches the daemon and the shell stays open, which is why the second click
        // below still finds the connection.
        assertSession(app.getString(R.string.sh_get_secure_permissions), "");
        assertNotNull("still on the main screen", row(activity.getWindow().getDecorView(), 51L));
        click(activity, 8L);   // a second session while the shell is open joins the one connection
        ShadowLooper.idleMainLooper();
        // One connection to the daemon, with two session listeners registered on it.
        assertEquals(1, service.connections.size());
        assertEquals(2, service.shellSessions.listeners.get(service.connections.get("localhost:5555")).size());
        daemon.stop();         // the shell ends: the session finishes and the service lets the connection go
        // Closing the daemon's sockets ends the shell; the wait passes once no dialog is open, the
        // connection map is empty and the service has called stopSelf.
        waitUntil("service stopped", () -> dialogTexts(true).isEmpty() && service.connections.isEmpty() && shadowOf(service).isStoppedBySelf());
        // A new daemon on the same port, kept in the field so tearDown stops it.
        daemon = new AdbDaemonStub(5555);
        daemon.start();
        ShadowDialog.reset();
        // With WRITE_SECURE_SETTINGS now granted, the next request gets past that check and asks
        // for the configuration permission instead.
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        click(activity, 9L, 3L); // language without CHANGE_CONFIGURATION
        assertSession(app.getString(R.string.sh_get_configuration_permissions), "");
        assertNotNull("still on the settings screen", row(activity.getWindow().getDecorView(), 4L));
        assertEquals("no crash in the session that joined", List.of(), ShadowLog.getLogsForTag("LM_WOLF"));
    }

    @Test public void hookToggleWithoutReadLogsSetsUpTheHookThenRestartsTheApp() throws Exception {
        // READ_LOGS is not granted, so this toggle sets up the hook through the shell and then
        // asks for a restart.
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, 51L, 104L, 1L);
        assertSession(app.getString(R.string.sh_setup_lmhk_need_restart), "", "");
        // The hook preference is not yet true after the session.
        assertFalse(app.getSharedPreferences("LMWOLF", 0).getBoolean("LM_LOGCAT_HOME_HOOK", false));
        int[] exitStatus = {-1};
        SecurityManager old = System.getSecurityManager();
        // Permits everything except exit: checkExit records the status and throws, so the app's
        // System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { exitStatus[0] = status; throw new SecurityException("exit " + status); }
        });
        try {
            daemon.stop(); // the shell ends
            waitUntil("System.exit called", () -> exitStatus[0] != -1);
        } finally {
            // Restored in finally so a timeout in waitUntil does not leave exit blocked for later
            // tests.
            System.setSecurityManager(old);
        }
        assertEquals(0, exitStatus[0]);
        // The restart is an RTC alarm whose PendingIntent opens MainActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test public void unreachableRefusedAndFailingShellsAreShownToTheUser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopped before the click, so the connection to localhost:5555 is refused.
        daemon.stop();
        click(activity, 51L, 101L);
        waitUntil("connection failed alert", () -> dialogTexts(true).contains(app.getString(R.string.connection_failed)));
        assertTrue(dialogTexts(true).contains(app.getString(R.string.sh_connection_failed)));
        assertTrue("service gave up", service.connections.isEmpty() && shadowOf(service).isStoppedBySelf());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sh_open_ADB_Settings), alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button opens developer settings, with FLAG_ACTIVITY_NEW_TASK set on the
        // intent.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", opened.getAction());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        daemon = new AdbDaemonStub(5555);
        // With refuseKeys set, the app's signature only earns a new token and its public key no
        // reply, so no shell opens; the app reports this as shell_busy and the daemon records no
        // lines.
        daemon.refuseKeys = true;
        daemon.start();
        ShadowDialog.reset();
        click(activity, 51L, 101L);
        waitUntil("shell busy alert", () -> dialogTexts(true).contains(app.getString(R.string.shell_busy)));
        assertTrue(daemon.lines.isEmpty());

        // refuseKeys is volatile and read on each AUTH message, so the running daemon accepts keys
        // again without a restart.
        daemon.refuseKeys = false;
        // Retainer started with the exec_shell extra runs this static command; tearDown sets it
        // back to null.
        ShellSession.initialCommand = "echo Exception";
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.Retainer.class, new Intent().putExtra("exec_shell", "")).setup();
        // The daemon answers with the line echoed ahead of a new prompt, which is why the toast
        // text starts with the command itself.
        waitUntil("output shown", () -> ShadowToast.getLatestToast() != null);
        // The echoed line holds "Exception" and is shown; the bare prompt before it is not.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("echo Exception"));
    }

    @Test public void launchIntentWithBothHomeHooksSendsAmStartToTheDaemon() throws Exception {
        // commit() writes synchronously; the holder is cleared afterwards so the app does not keep
        // a holder built before both flags were set.
        app.getSharedPreferences("LMWOLF", 0).edit().putBoolean("LM_LOGCAT_HOME_HOOK", true).putBoolean("LM_USE_ADB_HOME_HOOK", true).commit();
        BaseClass.AppPreferencesHolder.instance = null;
        SystemUtils.launchIntent(new Intent().setClassName("some.app", "some.app.Main"));
        // With both hooks on, launchIntent sends the start through the shell as the component
        // flattened to some.app/some.app.Main followed by exit, and starts no activity directly.
        waitUntil("am start sent", () -> daemon.lines.size() >= 2);
        assertEquals(List.of("am start -n some.app/some.app.Main", "exit"), new ArrayList<>(daemon.lines));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
