/*
 * Tests the ADB script list activity under Robolectric, with scripts kept in the shell_data table
 * through FRScriptDbHelper. Each test seeds rows with insert, then drives the options menu, the
 * long-press dialog or an item tap. It then compares stored(), a dump of the table, with
 * shownRows(), the list as its adapter builds it. Tapping a script or starting Retainer sends
 * commands through ShellSession. Before each test an AdbDaemonStub is started and a created
 * ShellService's binder is registered for binding, and waitForLines polls the lines the stub has
 * recorded.
 */
package com.dramerix.lm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerix.lm1.adblnk.ShellService;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.main.ShellSession;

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

import java.util.ArrayList;
import java.util.List;

import adbd.AdbDaemonStub;
import scripts.FRScriptDbHelper;
import scripts.ShellScript;

/** The ADB script list screen: its menu, the long-press options, tapping a script, and boot scripts. */
@RunWith(RobolectricTestRunner.class)
public class ScriptListTest {
    private AdbDaemonStub daemon;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void start() throws Exception {
        // A new stub is started for each test and stopped in stop(), so the recorded lines belong
        // to that test only.
        daemon = new AdbDaemonStub(5555);
        daemon.start();
        // Robolectric binds no real service: hand ShellSession the binder of a created ShellService.
        ShellService service = Robolectric.buildService(ShellService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShellService.class), service.binder);
    }

    @After public void stop() { daemon.stop(); }

    private List<String> waitForLines(int count) throws InterruptedException {
        // Polls up to 200 times with a 50 ms sleep, about ten seconds, idling the main looper each
        // round so posted callbacks can run. It stops early once count lines have arrived;
        // otherwise it returns what it has and leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && daemon.lines.size() < count; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        // The copy is taken while holding the list's monitor, so the caller gets a snapshot that
        // later arrivals do not change.
        synchronized (daemon.lines) { return new ArrayList<>(daemon.lines); }
    }

    private void insert(String label, String command, boolean boot) {
        ContentValues row = new ContentValues();
        // exec_on_boot is written as the text "true" or "false" from String.valueOf, the same form
        // that stored() later shows.
        row.put("label", label); row.put("data", command); row.put("exec_on_boot", String.valueOf(boot));
        // try-with-resources closes the helper, and with it the database, once the row is
        // inserted.
        try (FRScriptDbHelper db = new FRScriptDbHelper(app)) { db.getWritableDatabase().insert("shell_data", null, row); }
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // Gives one string per script, with id, label, command and boot flag separated by spaces,
        // for example "1 wifi svc wifi enable true".
        for (ShellScript s : new FRScriptDbHelper(app).getScripts()) out.add(s.id + " " + s.label + " " + s.command + " " + s.execOnBoot);
        return out;
    }

    private MainActivity.AdbShellScriptsFragment screen() {
        // setup() runs the activity through create, start and resume, so the list and its adapter
        // exist on return.
        return Robolectric.buildActivity(MainActivity.AdbShellScriptsFragment.class).setup().get();
    }

    private List<String> shownRows(MainActivity.AdbShellScriptsFragment screen) {
        ListView list = screen.findViewById(R.id.adb_listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so the text reflects
            // the adapter's current data after any change.
            android.view.View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return out;
    }

    /** Long-presses row {@code position} and returns the options dialog it shows. */
    private Dialog longPress(MainActivity.AdbShellScriptsFragment screen, int position) {
        ListView list = screen.findViewById(R.id.adb_listView);
        // Calls the listener directly with a null view and the position as id. It must report the
        // press as handled, and the dialog it shows is then the latest one.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
        return ShadowDialog.getLatestDialog();
    }

    private static void fillEditor(Dialog editor, String label, String command, boolean boot) {
        ((EditText) editor.findViewById(R.id.lv_item_name)).setText(label);
        ((EditText) editor.findViewById(R.id.lv_item_command)).setText(command);
        ((CheckBox) editor.findViewById(R.id.lv_item_exec_cb)).setChecked(boot);
    }

    @Test public void addMenuSavesANewScriptAndCancelSavesNothing() {
        MainActivity.AdbShellScriptsFragment screen = screen();
        Shadows.shadowOf(screen).clickMenuItem(R.id.menu_add);
        Dialog editor = ShadowDialog.getLatestDialog();
        fillEditor(editor, "dropped", "echo no", false);
        // Cancel closes the editor without storing; the empty name in the next editor shows that
        // nothing typed before carries over.
        editor.findViewById(R.id.lv_edit_cancel).performClick();
        assertFalse(editor.isShowing());
        Shadows.shadowOf(screen).clickMenuItem(R.id.menu_add);
        editor = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) editor.findViewById(R.id.lv_item_name)).getText().toString());
        fillEditor(editor, "wifi", "svc wifi enable", true);
        editor.findViewById(R.id.lv_edit_save).performClick();
        assertFalse(editor.isShowing());
        // The first script saved on an empty table gets id 1.
        assertEquals(List.of("1 wifi svc wifi enable true"), stored());
        assertEquals(List.of("wifi | svc wifi enable"), shownRows(screen));
    }

    @Test public void editOpensTheFilledEditorAndSavesInPlaceToastingOnlyAFlagChange() {
        insert("a", "echo a", false);
        insert("b", "echo b", true);
        MainActivity.AdbShellScriptsFragment screen = screen();
        // Position 1 is the second script inserted, b, and its editor opens filled with b's
        // command and boot flag.
        longPress(screen, 1).findViewById(R.id.lv_item_edit).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("echo b", ((EditText) editor.findViewById(R.id.lv_item_command)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.lv_item_exec_cb)).isChecked());
        fillEditor(editor, "b2", "echo b2", true);
        editor.findViewById(R.id.lv_edit_save).performClick();
        // The boot flag stays true, so saving raises no toast even though the label and command
        // both change.
        assertEquals(null, ShadowToast.getLatestToast());
        longPress(screen, 1).findViewById(R.id.lv_item_edit).performClick();
        editor = ShadowDialog.getLatestDialog();
        assertEquals("b2", ((EditText) editor.findViewById(R.id.lv_item_name)).getText().toString());
        ((CheckBox) editor.findViewById(R.id.lv_item_exec_cb)).setChecked(false);
        editor.findViewById(R.id.lv_edit_save).performClick();
        // Only a change of the boot flag, here from true to false, raises the toast.
        assertEquals(app.getString(R.string.removed_from_auto_execute), ShadowToast.getTextOfLatestToast());
        // The edit updates the row in place: ids 1 and 2 are kept and the order is unchanged.
        assertEquals(List.of("1 a echo a false", "2 b2 echo b2 false"), stored());
        assertEquals(List.of("a | echo a", "b2 | echo b2"), shownRows(screen));
    }

    @Test public void removeDeletesOnlyThatScript() {
        insert("a", "echo a", false);
        insert("b", "echo b", true);
        MainActivity.AdbShellScriptsFragment screen = screen();
        Dialog options = longPress(screen, 1);
        // The options dialog shows the command prefixed with "Command: ".
        assertEquals("Command: echo b", ((TextView) options.findViewById(R.id.lv_item_command)).getText().toString());
        options.findViewById(R.id.lv_item_remove).performClick();
        assertFalse(options.isShowing());
        assertEquals(List.of("1 a echo a false"), stored());
        assertEquals(List.of("a | echo a"), shownRows(screen));
    }

    @Test public void bootButtonFollowsAndTogglesTheFlag() {
        insert("a", "echo a", false);
        MainActivity.AdbShellScriptsFragment screen = screen();
        Button boot = longPress(screen, 0).findViewById(R.id.lv_item_boot_exec);
        // The button text follows the flag: the add text while it is false, the remove text once
        // it is true.
        assertEquals(app.getString(R.string.add_to_exec_list), boot.getText().toString());
        boot.performClick();
        assertEquals(app.getString(R.string.added_to_auto_exec_list), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1 a echo a true"), stored());
        // The dialog is opened again to read the button's text after the change.
        boot = longPress(screen, 0).findViewById(R.id.lv_item_boot_exec);
        assertEquals(app.getString(R.string.remove_from_exec_list), boot.getText().toString());
        boot.performClick();
        assertEquals(app.getString(R.string.removed_from_auto_execute), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1 a echo a false"), stored());
    }

    @Test public void removeAllEmptiesTheListAndRestartsNumbering() {
        insert("a", "echo a", false);
        insert("b", "echo b", false);
        MainActivity.AdbShellScriptsFragment screen = screen();
        Shadows.shadowOf(screen).clickMenuItem(R.id.menu_remove);
        assertEquals(List.of(), stored());
        assertEquals(List.of(), shownRows(screen));
        Shadows.shadowOf(screen).clickMenuItem(R.id.menu_add);
        Dialog editor = ShadowDialog.getLatestDialog();
        fillEditor(editor, "c", "echo c", false);
        editor.findViewById(R.id.lv_edit_save).performClick();
        // After remove-all, the next saved script gets id 1 again rather than 3.
        assertEquals(List.of("1 c echo c false"), stored());
    }

    @Test public void shortcutMenuPinsAShortcutBackToThisScreen() {
        MainActivity.AdbShellScriptsFragment screen = screen();
        Shadows.shadowOf(screen).clickMenuItem(R.id.menu_shortcut);
        assertEquals(app.getString(R.string.creating_shortcut), ShadowToast.getTextOfLatestToast());
        // Exactly one shortcut is pinned, with id LM_WOLF_ADB_LIST, and its intent leads back to
        // this activity with the CREATE_SHORTCUT action.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("LM_WOLF_ADB_LIST", pinned.get(0).getId());
        assertEquals(app.getString(R.string.str_launcher_shortcut_label), pinned.get(0).getShortLabel().toString());
        Intent target = pinned.get(0).getIntent();
        assertEquals(MainActivity.AdbShellScriptsFragment.class.getName(), target.getComponent().getClassName());
        assertEquals("android.intent.action.CREATE_SHORTCUT", target.getAction());
    }

    @Test public void tappingAScriptSendsItsLinesThenExitToTheDaemon() throws Exception {
        insert("a", "echo a", false);
        insert("b", "echo one\necho two", false);
        MainActivity.AdbShellScriptsFragment screen = screen();
        ListView list = screen.findViewById(R.id.adb_listView);
        // Clicking position 1 runs script b: its two lines reach the stub as separate lines,
        // followed by exit.
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("echo one", "echo two", "exit"), waitForLines(3));
    }

    @Test public void retainerWithExecShellRunsTheBootScripts() throws Exception {
        // What the boot receiver leaves for Retainer: the enabled scripts' commands, one a line.
        ShellSession.initialCommand = "echo a\necho c\n";
        // Only the presence of the exec_shell extra is set up here; its value is empty.
        Intent intent = new Intent(app, MainActivity.Retainer.class).putExtra("exec_shell", "");
        Robolectric.buildActivity(MainActivity.Retainer.class, intent).setup();
        List<String> lines = waitForLines(4);
        // Only the first two lines and the last are asserted; anything received between the
        // commands and exit is left open.
        assertEquals(List.of("echo a", "echo c"), lines.subList(0, 2));
        assertEquals("exit", lines.get(lines.size() - 1));
    }
}
