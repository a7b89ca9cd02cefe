package scripts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the scripts, each row with its label and command.
 */
public final class ShellScriptAdapter extends ArrayAdapter<ShellScript> {
    public final ArrayList<ShellScript> items;

    public ShellScriptAdapter(Context context, ArrayList<ShellScript> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        this.items = items;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ShellScript script = items.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(script.label);
        ((TextView) row.findViewById(android.R.id.text2)).setText(script.command);
        return row;
    }
}
