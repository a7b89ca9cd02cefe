/*
 * Covers the settings screens of MainActivity along with OverscanActivity, the Observer receiver,
 * Retainer and DialogTask alerts. Before each test the device reports the amazon.hardware.fire_tv
 * feature, WRITE_SECURE_SETTINGS and CHANGE_CONFIGURATION are granted, and the default input
 * method is set. open clicks a path of row ids starting from the first screen. Tests then check
 * values written to Settings.System, Secure or Global, the toasts raised, the activities started,
 * and the texts on the rows' k_2 tags.
 */
package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.k_2;

import com.dramerix.lm1.launcher.LMUHandler;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.main.OverscanActivity;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.dialog.DialogTask;

/** Display & sound, More settings, package-change toast and alert dialogs, each driven as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before public void deviceState() {
        // The static holder keeps its value between tests in one sandbox, so it is cleared first;
        // the tests here read it through getInstance.
        BaseClass.AppPreferencesHolder.instance = null;
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS", "android.permission.CHANGE_CONFIGURATION");
        // kb.one is the starting default, so the keyboard test can show row 51 moving it to
        // kb.two.
        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, "kb.one/.One");
    }

    /** Starts MainActivity and clicks the rows with these ids in turn (each on the screen shown then). */
    private static MainActivity open(long... ids) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long id : ids) click(activity, id);
        return activity;
    }

    private static View row(View view, long id) {
        // Unlike the helper in PinAndLauncherScreensTest, this one returns the first match in
        // pre-order and ignores clickability, so a matching parent wins over a nested row with the
        // same id.
        if (view.getTag() instanceof k_2 && ((k_2) view.getTag()).a == id) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity activity, long id) {
        View row = row(activity.getWindow().getDecorView(), id);
        assertNotNull("no row " + id, row);
        row.performClick();
        // Lets the click's posted work, such as a screen change or a toast, run before the next
        // lookup or assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks an editable row, types text and presses Done. */
    private static void edit(Activity activity, long id, String text) {
        click(activity, id);
        // The field is reached by position, as child 2 of the row's child 1, after the click has
        // opened the row for editing; any other layout there would fail these casts.
        EditText editor = (EditText) ((ViewGroup) ((ViewGroup) row(activity.getWindow().getDecorView(), id)).getChildAt(1)).getChildAt(2);
        editor.setText(text);
        // onEditorAction with IME_ACTION_DONE calls the field's editor-action listener, as
        // pressing Done on the keyboard would.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Returns the fragment now shown, found by tag through i.a.e; the language test casts it to
     * a_2 to read its rows.
     */
    private static Fragment shown(MainActivity activity) { return activity.i.a.e.D("leanBackGuidedStepSupportFragment"); }

    /**
     * The row must be on screen, or row returns null and this throws a NullPointerException.
     */
    private static CharSequence description(MainActivity activity, long id) { return ((k_2) row(activity.getWindow().getDecorView(), id).getTag()).d; }

    @Test public void displaySoundPickersWriteResolutionAndAudioFormat() throws Exception {
        // Rows 8, 100 and 103 reach a resolution choice. Picking it writes 16 to
        // amazon_settings_hdmi_resid and makes the row's text end with ": 1080p 60Hz".
        MainActivity activity = open(8, 100, 103);
        // getInt without a default throws SettingNotFoundException when the key is unset, hence
        // the throws clause.
        assertEquals(16, Settings.Secure.getInt(resolver, "amazon_settings_hdmi_resid"));
        assertEquals(app.getString(R.string.display_res_change_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(description(activity, 100).toString().endsWith(": 1080p 60Hz"));
        // Back leaves the resolution list, so row 200 is clicked on the display and sound screen
        // itself.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        click(activity, 200);
        click(activity, 202);
        assertEquals(1, Settings.Secure.getInt(resolver, "amazon_settings_audio_format_compressed_pref"));
        assertEquals(app.getString(R.string.changes_applied_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test public void displaySoundTogglesCecAndSoundsAndOpensOverscan() {
        // Rows 0 and 1 are each clicked once on the way in. Both settings then read 1, and the -1
        // default would expose a key that was never written.
        MainActivity activity = open(8, 0, 1);
        assertEquals(1, Settings.Global.getInt(resolver, "hdmi_control_enabled", -1));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED, -1));
        assertTrue(description(activity, 0).toString().endsWith(": " + app.getString(R.string.on)));
        // A second click on each row writes 0.
        click(activity, 0);
        click(activity, 1);
        assertEquals(0, Settings.Global.getInt(resolver, "hdmi_control_enabled", -1));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED, -1));
        click(activity, 2);
        // Row 2 only starts OverscanActivity; getNextStartedActivity reads the intent that
        // Robolectric recorded.
        assertEquals(OverscanActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void overscanAcceptKeepsTheOffsetWhichStaysWithin0To100() {
        ActivityController<OverscanActivity> controller = Robolectric.buildActivity(OverscanActivity.class).setup();
        OverscanActivity activity = controller.get();
        // DPAD_UP at offset 0 leaves it at 0, the bottom of the range.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, SystemUtils.getOverscanOffset());
        for (int n = 0; n < 3; n++) activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.findViewById(R.id.overscan_accept).performClick();
        // The stored value is checked only after pause, stop and destroy, once the activity has
        // gone.
        controller.pause().stop().destroy();
        // Three DPAD_DOWN presses store 0.003750 on each side, which is consistent with 0.00125
        // per step: 3 × 0.00125 = 0.00375.
        assertEquals("0.003750 0.003750 0.003750 0.003750", Settings.Global.getString(resolver, "overscan_values"));
        // 0.125000 is 100 steps of 0.00125, so a new activity starts at the top, and one more
        // DPAD_DOWN still reports 100.
        Settings.Global.putString(resolver, "overscan_values", "0.125000 0.125000 0.125000 0.125000");
        activity = Robolectric.buildActivity(OverscanActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(100, SystemUtils.getOverscanOffset());
    }

    @Test public void keyboardPickerEnablesEveryKeyboardAndPicksTheDefault() {
        // The InputMethodInfo constructor takes package, class name, label and settings activity;
        // both keyboards are listed as installed and enabled.
        List<InputMethodInfo> keyboards = List.of(new InputMethodInfo("kb.one", "kb.one.One", "One", null), new InputMethodInfo("kb.two", "kb.two.Two", "Two", null));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(InputMethodManager.class);
        Shadows.shadowOf(imm).setInputMethodInfoList(keyboards);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(keyboards);
        MainActivity activity = open(9, 1);
        // Once row 1 under row 9 is open, every listed keyboard appears in ENABLED_INPUT_METHODS
        // as short component names joined by colons.
        assertEquals("kb.one/.One:kb.two/.Two", Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS));
        // Row 51 is the second keyboard, kb.two, and clicking it makes kb.two the default.
        click(activity, 51);
        assertEquals("kb.two/.Two", Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    @Test public void screensaverSwitchAndTimeoutsInMinutesWithEmptyInputRestoringDefaults() {
        // SCREEN_OFF_TIMEOUT is held in milliseconds, so 60000 is one minute.
        Settings.System.putString(resolver, Settings.System.SCREEN_OFF_TIMEOUT, "60000");
        MainActivity activity = open(9, 2, 1); // sleep_timeout unset, as on a new device
        // The unset sleep_timeout shows as the literal text "null" in row 3.
        assertEquals("null", description(activity, 3));
        // After the click on row 1 on the way in, screensaver_enabled reads the string "1".
        assertEquals("1", Settings.Secure.getString(resolver, "screensaver_enabled"));
        click(activity, 1);
        assertEquals("0", Settings.Secure.getString(resolver, "screensaver_enabled"));
        // Turning the screensaver off makes row 4 read DISABLED.
        assertEquals("DISABLED", description(activity, 4));
        // Typed values are minutes: 10 becomes 10 × 60000 = 600000 ms, and row 2 shows 10 again.
        edit(activity, 2, "10");
        assertEquals("600000", Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("10", description(activity, 2));
        edit(activity, 3, "45");
        // Likewise 45 minutes becomes 45 × 60000 = 2700000 ms in sleep_timeout.
        assertEquals("2700000", Settings.Secure.getString(resolver, "sleep_timeout"));
        edit(activity, 2, "");
        edit(activity, 3, " ");
        // An empty or blank entry restores the defaults: 5 minutes (300000 ms) for screen off and
        // 30 minutes (1800000 ms) for sleep.
        assertEquals("300000", Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("1800000", Settings.Secure.getString(resolver, "sleep_timeout"));
    }

    @Test public void screensaverListPickSwitchesOnAndStoresTheComponent() {
        Settings.System.putString(resolver, Settings.System.SCREEN_OFF_TIMEOUT, "300000");
        Settings.Secure.putString(resolver, "sleep_timeout", "1800000");
        Settings.Secure.putString(resolver, "screensaver_enabled", "0");
        for (String pkg : new String[]{"dream.clock", "dream.photos"}) {
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = pkg;
            info.serviceInfo.name = pkg + ".Dream";
            // Two dream services resolve for the DreamService action, registered in this order.
            Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.service.dreams.DreamService"), info);
        }
        // Row 51 under row 4 picks the second service, dream.photos. That also switches the
        // screensaver back on from "0" and stores the component as package/class.
        MainActivity activity = open(9, 2, 4, 51);
        assertEquals("1", Settings.Secure.getString(resolver, "screensaver_enabled"));
        assertEquals("dream.photos/dream.photos.Dream", Settings.Secure.getString(resolver, "screensaver_components"));
    }

    @Test public void languageBootFlagListSwitchAndPickRestartingThroughRetainer() {
        MainActivity activity = open(9, 3, 1);
        // Row 1 on the language screen sets LM_SET_LOCALE_ON_BOOT.
        assertTrue(BaseClass.AppPreferencesHolder.getInstance().prefs.getBoolean("LM_SET_LOCALE_ON_BOOT", false));
        List<k_2> rows = ((androidx.leanback.app.a_2) shown(activity)).a0;
        // The size before expanding is kept to check that a second click on row 2 restores the
        // short list.
        int shortList = rows.size();
        click(activity, 2);
        rows = ((androidx.leanback.app.a_2) shown(activity)).a0;
        // Expanded, the list holds 3 rows plus one per locale from Locale.getAvailableLocales(),
        // and the row at index 2 switches to the hide-system-languages title.
        assertEquals(3 + java.util.Locale.getAvailableLocales().length, rows.size());
        assertEquals(app.getString(R.string.desc_hide_system_languages), rows.get(2).c);
        click(activity, 2);
        assertEquals(shortList, ((androidx.leanback.app.a_2) shown(activity)).a0.size());
        click(activity, 114); // Belarusian, languageCodes[14]
        // Picking a language is not applied on the spot: the activity starts Retainer and
        // finishes.
        Intent retainer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.Retainer.class.getName(), retainer.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The stored language is cleared so that the next assertion shows Retainer writing it from
        // the intent it is given.
        BaseClass.AppPreferencesHolder.getInstance().putString("language", null);
        // create() alone is enough for Retainer to store be-BY, start MainActivity and finish.
        MainActivity.Retainer started = Robolectric.buildActivity(MainActivity.Retainer.class, retainer).create().get();
        assertEquals("be-BY", BaseClass.AppPreferencesHolder.getInstance().prefs.getString("language", null));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(started).getNextStartedActivity().getComponent().getClassName());
        assertTrue(started.isFinishing());
    }

    @Test public void moreSettingsShowsThePinLockRowWhichOpensThePinScreen() {
        MainActivity activity = open(9);
        // Row 6 on the More settings screen carries the password-protect title and opens
        // PinLockFragment, the screen that PinAndLauncherScreensTest drives directly.
        assertEquals(app.getString(R.string.password_protect_lm), ((k_2) row(activity.getWindow().getDecorView(), 6).getTag()).c);
        click(activity, 6);
        assertTrue(shown(activity) instanceof MainActivity.PinLockFragment);
    }

    @Test public void packageChangeToastsTheClearedHandlerOnlyWhenHomeIsAndroid() {
        MainActivity.Observer observer = new MainActivity.Observer();
        // No home activity resolves yet, so a package change raises no toast.
        observer.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertNull(ShadowToast.getTextOfLatestToast());
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "android";
        home.activityInfo.name = "com.android.internal.app.ResolverActivity";
        // Home now resolves to package android, and any package change from here on toasts.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        observer.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        assertEquals(app.getString(R.string.toast_custom_launcher_cleared), ShadowToast.getTextOfLatestToast());
        // With LMUHandler enabled as well, the toast names the handler instead.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LMUHandler.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        observer.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(app.getString(R.string.toast_lm_handler_cleared), ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog alert(Activity activity, boolean customButton) {
        // customButton chooses between a neutral button labelled "Open ADB settings" that opens
        // the given intent and a plain OK button.
        DialogTask task = new DialogTask(activity, "Title", "Message", customButton, false, "Open ADB settings", new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
        // Called on the main thread, runOnUiThread runs the task at once, so alertDialog is set
        // when the next line reads it.
        activity.runOnUiThread(task);
        assertTrue(task.alertDialog.isShowing());
        return task.alertDialog;
    }

    @Test public void alertCustomButtonOpensItsIntentOkAndBackDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = alert(activity, true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", opened.getAction());
        // The custom button starts the intent with FLAG_ACTIVITY_NEW_TASK added and also dismisses
        // the dialog.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(dialog.isShowing());

        dialog = alert(activity, false);
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // OK only dismisses; null means no activity was started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        dialog = alert(activity, false);
        // Back dismisses on release: ACTION_DOWN alone leaves the dialog showing, and ACTION_UP
        // closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }
}
