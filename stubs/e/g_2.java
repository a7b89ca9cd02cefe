// Stand-in for the shrunk AppCompat delegate: the window state that the insets listener e.h_2 reads and updates.
package e;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class g_2 {
    // Action mode bar; no action mode is ever shown, so it stays null
    public View p;
    // Scratch rects for the fitted insets
    public Rect X;
    public Rect Y;
    // Sub-decor the status guard is added to
    public ViewGroup v;
    // Status guard view, created once a top inset shows up
    public View x;
    public final Context e_4;
    // Action mode overlays the content
    public boolean C;

    g_2(Context context, ViewGroup subDecor) {
        e_4 = context;
        v = subDecor;
    }
}
