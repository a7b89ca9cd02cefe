// Stand-in for the shrunk AndroidX Fragment: a screen piece hosted by a q_2 activity and shown by its y_2.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // "super was called": set by the base lifecycle methods, checked by the fragment manager
    public boolean D;

    q_2 host;
    y_2 manager;
    View shownView;

    public Fragment() {
    }

    // Host activity; throws when not attached
    public final q_2 N() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }

    // Context; throws when not attached
    public final Context O() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host;
    }

    // Context, or null when not attached
    public final Context i() {
        return host;
    }

    // Context, or null when not attached
    public final Context l() {
        return host;
    }

    public final Resources p() {
        return O().getResources();
    }

    public final String s(int resId) {
        return p().getString(resId);
    }

    // The fragment manager that shows this fragment
    public final y_2 n() {
        if (manager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return manager;
    }

    public final void T(Intent intent) {
        N().startActivity(intent);
    }

    // onCreate
    public void v(Bundle savedInstanceState) {
        D = true;
    }

    // Builds the fragment's view; the manager puts it into its container
    public View onCreateViewInternal(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    // onResume
    public void C() {
        D = true;
    }

    // onPause
    public void B() {
        D = true;
    }

    // onDestroy
    public void x() {
        D = true;
    }
}
