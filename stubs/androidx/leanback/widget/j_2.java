// Stand-in for the shrunk AndroidX leanback GuidanceStylist: builds the guidance view of a guided-step screen.
package androidx.leanback.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class j_2 {
    // Layout of the guidance view
    public abstract int b();

    // onCreateView: inflates b() for container (not attached to it)
    public View a(LayoutInflater inflater, ViewGroup container, a_2 guidance) {
        return inflater.inflate(b(), container, false);
    }

    // Guidance: what the screen says about itself. The screens of this app fill their guidance
    // views themselves, so it carries nothing here.
    public static class a_2 {
    }
}
