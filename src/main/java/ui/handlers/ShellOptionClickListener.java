/*
 * Serves the buttons of two dialogs, with mode deciding how target and data are cast and used.
 * Modes 0 to 2 serve the shell script options dialog: mode 0 opens the fragment's editor for the
 * script, and mode 1 deletes the script from the "shell_data" table and from the adapter. Mode 2
 * flips the script's run-at-boot flag in memory and in the database. Any other mode treats target
 * as a PinLockFragment and data as a PinView, and it removes the stored "view_pin" when the
 * entered PIN matches. Each successful path dismisses the dialog.
 */
package ui.handlers;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chaos.view.PinView;
import com.dramerix.lm1.R;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;
import scripts.ShellScript;

import java.util.Objects;

public final class ShellOptionClickListener implements View.OnClickListener {
    /**
     * Also fixes the runtime types expected for target and data; a mismatch throws
     * ClassCastException when the button is clicked.
     */
    public final int mode;
    public final Object target;
    public final Object data;
    public final AlertDialog dialog;

    public ShellOptionClickListener(Object target, Object data, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity.AdbShellScriptsFragment fragment = (MainActivity.AdbShellScriptsFragment) target;
                ShellScript item = (ShellScript) data;
                AlertDialog dialog = this.dialog;
                fragment.showEditor(item);
                dialog.dismiss();
                return;
            }
            case 1: {
                MainActivity.AdbShellScriptsFragment fragment = (MainActivity.AdbShellScriptsFragment) target;
                ShellScript item = (ShellScript) data;
                AlertDialog dialog = this.dialog;
                SQLiteOpenHelper database = fragment.database;
                int id = item.id;
                SQLiteDatabase db = database.getWritableDatabase();
                // The row is deleted by id, passed as a string argument. The adapter entry is then
                // removed by object reference, without checking how many rows the delete affected.
                db.delete("shell_data", "id=?", new String[]{String.valueOf(id)});
                db.close();
                fragment.adapter.remove(item);
                fragment.adapter.notifyDataSetChanged();
                dialog.dismiss();
                return;
            }
            case 2: {
                MainActivity.AdbShellScriptsFragment fragment = (MainActivity.AdbShellScriptsFragment) target;
                ShellScript item = (ShellScript) data;
                AlertDialog dialog = this.dialog;
                fragment.getClass();
                boolean hasExecOnBoot = item.execOnBoot;
                // The message is picked from the flag before it is flipped. A script whose
                // execOnBoot was true shows the removed message and ends up false.
                Toast.makeText(fragment.getApplicationContext(), fragment.getString(hasExecOnBoot ? R.string.removed_from_auto_execute : R.string.added_to_auto_exec_list), Toast.LENGTH_SHORT).show();
                String label = item.label;
                String command = item.command;
                hasExecOnBoot = !hasExecOnBoot;
                // Label and command are written back unchanged; only execOnBoot differs, and
                // updateScript saves all three values for the item's id.
                item.label = label;
                item.command = command;
                item.execOnBoot = hasExecOnBoot;
                fragment.database.updateScript(item.id, label, command, hasExecOnBoot);
                fragment.adapter.notifyDataSetChanged();
                dialog.dismiss();
                return;
            }
            default: {
                MainActivity.PinLockFragment fragment = (MainActivity.PinLockFragment) target;
                PinView pinView = (PinView) data;
                AlertDialog dialog = this.dialog;
                fragment.getClass();
                Editable text = pinView.getText();
                Objects.requireNonNull(text);
                String enteredPin = text.toString();
                boolean matches = SystemUtils.matchesViewPin(enteredPin);
                // A wrong PIN does nothing here: no toast, and the dialog stays open. The entry is
                // matched without trimming.
                if (matches) {
                    SharedPreferences.Editor editor = BaseClass.AppPreferencesHolder.getInstance().prefs.edit();
                    editor.remove("view_pin");
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                    Toast.makeText(fragment.O(), fragment.s(R.string.str_pin_removed), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    fragment.refreshPinState();
                }
            }
        }
    }
}
