/*
 * Handles taps on the shell script list. It looks up the tapped ShellScript in the fragment's
 * adapter, stores the script's command in the static ShellSession.initialCommand and then creates
 * a new ShellSession for the fragment.
 */
package ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.main.ShellSession;
import scripts.ShellScript;
import scripts.ShellScriptAdapter;

public final class ShellScriptClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity.AdbShellScriptsFragment fragment;

    public ShellScriptClickListener(MainActivity.AdbShellScriptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView view, View v, int position, long id) {
        MainActivity.AdbShellScriptsFragment fragment = this.fragment;
        ShellScriptAdapter adapter = fragment.adapter;
        ShellScript clickedItem = null;
        if (position >= 0) {
            if (position < adapter.items.size()) {
                clickedItem = adapter.items.get(position);
            }
        } else {
            adapter.getClass();
        }
        // initialCommand is assigned before the session is built. A position outside the items
        // list leaves clickedItem null, and this line then throws NullPointerException.
        ShellSession.initialCommand = clickedItem.command;
        new ShellSession(fragment);
    }
}
