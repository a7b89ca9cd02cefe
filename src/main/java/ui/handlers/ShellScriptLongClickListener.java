/*
 * Shows an options dialog for the long-pressed shell script. It inflates list_item_shell_options,
 * fills in the script's name and command, and labels the boot button by the script's current
 * execOnBoot flag. It wires the edit, remove and boot buttons to ShellOptionClickListener modes 0,
 * 1 and 2, passing each the same dialog so any of them can dismiss it.
 */
package ui.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dramerix.lm1.R;
import com.dramerix.lm1.main.MainActivity;
import scripts.ShellScript;
import scripts.ShellScriptAdapter;

public final class ShellScriptLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MainActivity.AdbShellScriptsFragment fragment;

    public ShellScriptLongClickListener(MainActivity.AdbShellScriptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView view, View v, int position, long id) {
        MainActivity.AdbShellScriptsFragment fragment = this.fragment;
        ShellScriptAdapter adapter = fragment.adapter;
        ShellScript clicked = null;
        // Same bounds check as the tap handler: a position out of range leaves clicked null, and
        // the first field access below throws NullPointerException.
        if (position >= 0) {
            if (position < adapter.items.size()) {
                clicked = adapter.items.get(position);
            }
        } else {
            adapter.getClass();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment, R.style.Theme_AppCompat_Dialog);
        View optionsLayout = fragment.getLayoutInflater().inflate(R.layout.list_item_shell_options, null);
        TextView nameView = optionsLayout.findViewById(R.id.lv_item_name);
        TextView commandView = optionsLayout.findViewById(R.id.lv_item_command);
        nameView.setText(String.format("Name: %s", clicked.label));
        commandView.setText(String.format("Command: %s", clicked.command));
        Button removeButton = optionsLayout.findViewById(R.id.lv_item_remove);
        Button bootExecButton = optionsLayout.findViewById(R.id.lv_item_boot_exec);
        Button editButton = optionsLayout.findViewById(R.id.lv_item_edit);
        // The label reflects the state before the toggle: a script already set to run at boot
        // offers removal.
        bootExecButton.setText(fragment.getString(clicked.execOnBoot ? R.string.remove_from_exec_list : R.string.add_to_exec_list));
        builder.a.j = optionsLayout;
        // The dialog is created before the listeners because each of them holds it; it is shown
        // only after all three are attached.
        AlertDialog dialog = builder.a();
        editButton.setOnClickListener(new ShellOptionClickListener(fragment, clicked, dialog, 0));
        removeButton.setOnClickListener(new ShellOptionClickListener(fragment, clicked, dialog, 1));
        bootExecButton.setOnClickListener(new ShellOptionClickListener(fragment, clicked, dialog, 2));
        dialog.show();
        // Returning true consumes the long press, so the list's item click does not also fire.
        return true;
    }
}
