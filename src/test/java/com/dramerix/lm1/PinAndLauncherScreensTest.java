/*
 * Drives MainActivity under Robolectric through the PIN prompt, the PIN lock screen and two
 * launcher-option screens. Each test checks what an action leaves in the LMWOLF shared
 * preferences, the package manager, toasts and dialogs. Rows are found by walking the window's
 * views for a k_2 tag whose field a equals the wanted id. Each click then idles the main looper,
 * so posted work has run before anything is asserted. A test that needs a stored PIN writes it
 * into the preferences before the activity starts, and the static preferences holder is cleared
 * around every test.
 */
package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.k_2;

import com.chaos.view.PinView;
import com.dramerix.lm1.launcher.LMUHandler;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.utils.BaseClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The PIN prompt, the PIN lock screen, the custom launcher screen and the hook screen. */
@RunWith(RobolectricTestRunner.class)
public class PinAndLauncherScreensTest {
    private Application app;

    /**
     * Robolectric gives each test a new Application, but a static field keeps its value across
     * tests run in one sandbox, so AppPreferencesHolder.instance is set to null here and again in
     * dropPreferences.
     */
    @Before public void freshPreferences() {
        app = RuntimeEnvironment.getApplication();
        BaseClass.AppPreferencesHolder.instance = null;
    }

    @After public void dropPreferences() { BaseClass.AppPreferencesHolder.instance = null; }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Tests seed the PIN through this file and read every stored
     * key back from it, so it has to be the file the screens write to.
     */
    private SharedPreferences prefs() { return app.getSharedPreferences("LMWOLF", 0); }

    /**
     * setup() creates, starts, resumes and shows the activity, so the first screen and any startup
     * dialog exist once this returns.
     */
    private MainActivity startMain() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /** The clickable row whose action has this id; the last one, so an opened sub-action wins over its parent. */
    private static View row(View view, long id) {
        // A view matches only if it is clickable and its tag matches. Because a later match in the
        // pre-order walk replaces an earlier one, a matching child overrides its parent, and null
        // comes back when nothing matches.
        View found = view.getTag() instanceof k_2 && ((k_2) view.getTag()).a == id && view.isClickable() ? view : null;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = row(((ViewGroup) view).getChildAt(i), id);
            if (inner != null) found = inner;
        }
        return found;
    }

    private static void click(MainActivity activity, long id) {
        View row = row(activity.getWindow().getDecorView(), id);
        assertNotNull("row " + id, row);
        row.performClick();
        // Runs what the click posted to the main looper, such as showing a dialog or changing the
        // screen, before the caller asserts anything.
        ShadowLooper.idleMainLooper();
    }

    private static k_2 action(MainActivity activity, long id) {
        // Reads the action from the list a0 of the fragment registered under the tag
        // leanBackGuidedStepSupportFragment instead of from drawn views. It takes the first entry
        // with this id whose e field shares no bit with 8. get() throws NoSuchElementException
        // when nothing matches.
        return ((androidx.leanback.app.a_2) activity.i.a.e.D("leanBackGuidedStepSupportFragment")).a0.stream().filter(a -> a.a == id && (a.e & 8) == 0).findFirst().get();
    }

    /** Back, as the remote sends it: closes the open sub-actions. */
    private static void back(MainActivity activity) {
        // Both halves are sent because Android acts on Back when the tracked press is released;
        // the alert test in SettingsScreensTest shows that a lone ACTION_DOWN leaves a dialog
        // open.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    private static Dialog clickForDialog(MainActivity activity, long id) {
        click(activity, id);
        // getLatestDialog gives the most recently created dialog, or null if none was made, in
        // which case isShowing throws and the test fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Setting the text fires the dialog's text listeners at once. That is how the prompt checks a
     * PIN with no save: in the first test, typing 9999 alone raises the toast.
     */
    private static void type(Dialog dialog, int field, String text) { ((PinView) dialog.findViewById(field)).setText(text); }

    private static void save(Dialog dialog) { dialog.findViewById(R.id.pw_save).performClick(); ShadowLooper.idleMainLooper(); }

    private MainActivity openPinLock() {
        MainActivity activity = startMain();
        // Hands a new PinLockFragment to a_2.U along with the activity's i.a.e. The tests then
        // find the PIN rows without any menu clicks, whereas SettingsScreensTest reaches the same
        // fragment through row 6.
        androidx.leanback.app.a_2.U(activity.i.a.e, new MainActivity.PinLockFragment(activity));
        return activity;
    }

    @Test public void mainScreenPinPromptClosesOnlyOnTheStoredPin() {
        startMain();
        // Robolectric resets ShadowDialog between tests, so null here means this startup showed no
        // dialog at all.
        assertNull("no prompt without a PIN", ShadowDialog.getLatestDialog());
        // The PIN has to be stored before the second activity starts, since the prompt is shown at
        // startup.
        prefs().edit().putString("view_pin", "1234").commit();
        startMain();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        PinView pin = prompt.findViewById(R.id.PinViewPrompt);
        pin.setText("9999");
        assertEquals("Try Again...", ShadowToast.getTextOfLatestToast());
        // A wrong entry clears the field so the next try starts empty, and the prompt stays open.
        assertEquals("", pin.getText().toString());
        assertTrue(prompt.isShowing());
        pin.setText("1234");
        assertFalse(prompt.isShowing());
    }

    @Test public void pinLockSetsChangesAndRemovesThePinAndItsRowsFollow() {
        MainActivity activity = openPinLock();
        // With no PIN stored, row 105 (used below to remove the PIN) is absent, while row 107
        // opens the dialog that sets one.
        assertNull(row(activity.getWindow().getDecorView(), 105));
        Dialog set = clickForDialog(activity, 107);
        // Setting a first PIN hides the old-PIN field; only the new and verify fields are filled.
        assertEquals(View.GONE, set.findViewById(R.id.PinViewPrompt).getVisibility());
        type(set, R.id.PinViewPrompt_new, "1234"); type(set, R.id.PinViewPrompt_verify, "1234"); save(set);
        assertEquals("1234", prefs().getString("view_pin", null));
        assertEquals(app.getString(R.string.str_pin_set), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isShowing());
        // Once a PIN exists, row 107 is gone; the end of this test shows the reverse after the PIN
        // is removed.
        assertNull(row(activity.getWindow().getDecorView(), 107));

        Dialog change = clickForDialog(activity, 106);
        // The new field holds "567 " and the verify field holds "567", differing only by a
        // trailing space. The save still counts as a match and stores "567", as the assertion
        // message says.
        type(change, R.id.PinViewPrompt, "1234"); type(change, R.id.PinViewPrompt_new, "567 "); type(change, R.id.PinViewPrompt_verify, "567"); save(change);
        assertEquals("the compared PIN is stored", "567", prefs().getString("view_pin", null));
        assertEquals(app.getString(R.string.str_pin_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());

        Dialog remove = clickForDialog(activity, 105);
        // Removing needs only the current PIN in the old field.
        type(remove, R.id.PinViewPrompt, "567"); save(remove);
        // Null rather than an empty string, because the default of getString is returned only when
        // the key is absent.
        assertNull(prefs().getString("view_pin", null));
        assertEquals(app.getString(R.string.str_pin_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(remove.isShowing());
        assertNotNull(row(activity.getWindow().getDecorView(), 107));
        assertNull(row(activity.getWindow().getDecorView(), 105));
    }

    @Test public void pinLockStoresNothingOnMismatchWrongOldPinOrWrongRemovePin() {
        prefs().edit().putString("view_pin", "1234").commit();
        MainActivity activity = openPinLock();
        Dialog change = clickForDialog(activity, 106);
        // The old PIN is right, but 5678 and 5679 differ, so the save is refused with the no-match
        // toast.
        type(change, R.id.PinViewPrompt, "1234"); type(change, R.id.PinViewPrompt_new, "5678"); type(change, R.id.PinViewPrompt_verify, "5679"); save(change);
        assertEquals(app.getString(R.string.str_pin_no_match), ShadowToast.getTextOfLatestToast());
        // Retyping only the old field toasts at once, just as the startup prompt does.
        type(change, R.id.PinViewPrompt, "0000");
        assertEquals(app.getString(R.string.str_incorrect_pin), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion can pass only on a toast raised by this save.
        ShadowToast.reset();
        // New and verify now agree, so only the wrong old PIN 0000 refuses the save. The dialog
        // stays open and 1234 is still stored.
        type(change, R.id.PinViewPrompt_verify, "5678"); save(change);
        assertEquals(app.getString(R.string.str_incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());
        assertEquals("1234", prefs().getString("view_pin", null));
        // Dismissed by hand so that the remove dialog opened next is the one checked.
        change.dismiss();

        Dialog remove = clickForDialog(activity, 105);
        ShadowToast.reset();
        type(remove, R.id.PinViewPrompt, "4321"); save(remove);
        assertEquals("1234", prefs().getString("view_pin", null));
        assertTrue(remove.isShowing());
        // A wrong PIN on removal raises no toast at all, unlike the change dialog; the reset just
        // before makes this null a real check.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Adds a launchable activity of another package, labelled as given. */
    private String installLauncher(String packageName, CharSequence label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Home");
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is set on both the application and the activity, so the listing code sees the
        // given label whichever one it reads.
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // A MAIN action with the LAUNCHER category is what makes the activity turn up in launcher
        // queries against the shadow package manager.
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        // addIntentFilterForActivity declares a checked exception; wrapping it in an
        // AssertionError lets the helper go without a throws clause.
        try { Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter); }
        catch (Exception e) { throw new AssertionError(e); }
        return packageName;
    }

    private MainActivity openFromLauncherOptions(long subRow) {
        MainActivity activity = startMain();
        // Clicks row 51 on the first screen, then subRow among the rows it opens: in the tests
        // below, 103 leads to the custom launcher rows and 104 to the hook rows.
        click(activity, 51);
        click(activity, subRow);
        return activity;
    }

    @Test public void customLauncherScreenSwitchesHandlerAndStoresThePickedLauncher() {
        String other = installLauncher("org.example.home", android.text.Html.fromHtml("<b>Example Home</b>", 0)); // a styled label
        MainActivity activity = openFromLauncherOptions(103);
        PackageManager pm = app.getPackageManager();
        ComponentName handler = new ComponentName(app, LMUHandler.class);
        // Row 0 flips the LMUHandler component: the first click enables it and updates the row's
        // title, and the second click disables it.
        click(activity, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(handler));
        assertEquals("Launcher handler status : Active", action(activity, 0).c.toString());
        click(activity, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(handler));

        // Row 1 lists launcher activities, numbered 100 plus their position in
        // getLauncherActivities; position 1, for example, becomes row 101.
        click(activity, 1);
        int index = launcherIndex(other);
        click(activity, 100 + index);
        assertEquals(other, prefs().getString("LM_CHOSEN_LAUNCHER", null));
        // The label was built from HTML with bold markup, yet the toast and the row's d text hold
        // only the plain words.
        assertEquals("Example Home is now the Custom launcher", ShadowToast.getTextOfLatestToast());
        assertEquals("Example Home", String.valueOf(action(activity, 1).d));
    }

    /** Position of the package in the launcher list the screens number their rows from. */
    private static int launcherIndex(String packageName) {
        // Uses the same SystemUtils list that the screens number their rows from, so the index
        // matches whatever else the package manager lists.
        java.util.List<com.dramerix.lm1.utils.AppEntry> list = com.dramerix.lm1.utils.SystemUtils.getLauncherActivities();
        for (int i = 0; i < list.size(); i++) if (list.get(i).packageName.equals(packageName)) return i;
        throw new AssertionError(packageName + " not listed");
    }

    @Test public void hookScreenTogglesHooksStoresTriggerAndShortcutApps() {
        // Both permissions are granted before the screen opens; the assertions below cover only
        // that granted case.
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS", "android.permission.READ_LOGS");
        String other = installLauncher("org.example.home", "Example Home");
        MainActivity activity = openFromLauncherOptions(104);
        // Rows 1, 2 and 3 each store one boolean preference, and the first click on each stores
        // true.
        click(activity, 1);
        click(activity, 2);
        click(activity, 3);
        assertTrue(prefs().getBoolean("LM_LOGCAT_HOME_HOOK", false));
        assertTrue(prefs().getBoolean("LM_USE_ADB_HOME_HOOK", false));
        assertTrue(prefs().getBoolean("LM_USE_LOGCAT_SHORTCUT_HOOK", false));
        assertEquals("Hook State : On", String.valueOf(action(activity, 3).d));
        click(activity, 3);
        // The default is true, so this passes only if false was actually written, not merely if
        // the key is missing.
        assertFalse(prefs().getBoolean("LM_USE_LOGCAT_SHORTCUT_HOOK", true));

        // Row 100 opens the trigger list, and its row 101 stores 1 in LM_TRIGGER_METHOD; the -1
        // default tells a missing key apart from a stored value.
        click(activity, 100);
        click(activity, 101);
        assertEquals(1, prefs().getInt("LM_TRIGGER_METHOD", -1));
        assertEquals("Selected Trigger : HomeListener", String.valueOf(action(activity, 100).d));

        int index = launcherIndex(other);
        // Each shortcut's app rows are numbered from its group id plus the launcher index: for the
        // third group and index 1 that is row 14001, stored under LM_LOGCAT_SHORTCUT3_APP.
        long[] groups = {10000, 12000, 14000, 16000};
        for (int n = 0; n < 4; n++) {
            // Closes the sub-actions that the previous pick left open before the next group row is
            // clicked.
            back(activity);
            click(activity, groups[n]);
            click(activity, groups[n] + index);
            assertEquals(other, prefs().getString("LM_LOGCAT_SHORTCUT" + (n + 1) + "_APP", null));
            assertEquals("Selected App: Example Home", String.valueOf(action(activity, groups[n]).d));
        }
    }
}
