/*
 * Handles the save button of the shell script editor dialog. A null item means a new script: the
 * label, command and boot checkbox are inserted into the "shell_data" table, and a ShellScript
 * built from the returned row id is added to the adapter. A non-null item is edited in place: the
 * field values are copied onto it, a toast reports any change of the boot flag, and updateScript
 * stores it. Both paths notify the adapter and dismiss the dialog.
 */
package ui.handlers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dramerix.lm1.R;
import com.dramerix.lm1.main.MainActivity;
import scripts.ShellScript;

public final class ShellScriptSaveListener implements View.OnClickListener {
    public final MainActivity.AdbShellScriptsFragment fragment;
    /**
     * Null selects an insert; otherwise this same object is updated in place.
     */
    public final ShellScript item;
    public final EditText labelField;
    public final EditText commandField;
    public final CheckBox bootCheckBox;
    public final AlertDialog dialog;

    public ShellScriptSaveListener(MainActivity.AdbShellScriptsFragment fragment, ShellScript item, EditText labelField, EditText commandField, CheckBox bootCheckBox, AlertDialog dialog) {
        this.fragment = fragment;
        this.item = item;
        this.labelField = labelField;
        this.commandField = commandField;
        this.bootCheckBox = bootCheckBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.AdbShellScriptsFragment fragment = this.fragment;
        ShellScript item = this.item;
        EditText labelField = this.labelField;
        EditText commandField = this.commandField;
        CheckBox bootCheckBox = this.bootCheckBox;
        AlertDialog dialog = this.dialog;
        if (item == null) {
            ArrayAdapter adapter = fragment.adapter;
            SQLiteOpenHelper database = fragment.database;
            String label = labelField.getText().toString();
            String command = commandField.getText().toString();
            boolean execOnBoot = bootCheckBox.isChecked();
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("label", label);
            values.put("data", command);
            // exec_on_boot is stored as the text "true" or "false" rather than as a number.
            values.put("exec_on_boot", String.valueOf(execOnBoot));
            // insert returns the new row id, or -1 on failure, and a -1 result still produces a
            // script with id -1. toIntExact throws ArithmeticException if the id is beyond the int
            // range.
            long newId = db.insert("shell_data", null, values);
            ShellScript newScript = new ShellScript(Math.toIntExact(newId), label, command, execOnBoot);
            db.close();
            adapter.add(newScript);
        } else {
            fragment.getClass();
            boolean isChecked = bootCheckBox.isChecked();
            // A toast appears only when the flag changes. Checking a script that was false shows
            // the added message, unchecking one that was true shows the removed message, and an
            // unchanged box shows nothing.
            if (isChecked && !item.execOnBoot) {
                Toast.makeText(fragment.getApplicationContext(), fragment.getString(R.string.added_to_auto_exec_list), Toast.LENGTH_SHORT).show();
            }
            if (!isChecked && item.execOnBoot) {
                Toast.makeText(fragment.getApplicationContext(), fragment.getString(R.string.removed_from_auto_execute), Toast.LENGTH_SHORT).show();
            }
            String label = labelField.getText().toString();
            String command = commandField.getText().toString();
            item.label = label;
            item.command = command;
            item.execOnBoot = isChecked;
            // The text fields are read again for the database write; they give the same values
            // just copied onto the item.
            fragment.database.updateScript(item.id, labelField.getText().toString(), commandField.getText().toString(), isChecked);
        }
        fragment.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
