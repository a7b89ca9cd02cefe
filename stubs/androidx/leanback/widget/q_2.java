// Stand-in for the shrunk AndroidX leanback GuidedActionsStylist: makes the view group that holds the rows of a guided-step screen.
package androidx.leanback.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class q_2 {
    public q_2() {
    }

    // onCreateView: the list's view group; the screen adds one view per row to it, top to bottom
    public ViewGroup c(LayoutInflater inflater, ViewGroup container) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        return list;
    }
}
