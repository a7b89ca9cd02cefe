// Stand-in for the shrunk AppCompatActivity: an activity with the framework action bar and AppCompat's window-insets handling (e.h_2).
package e;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.q_2;

import g0.w_2;

public class d extends q_2 {
    g_2 delegate;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        delegate = new g_2(this, decor);
        final h_2 listener = new h_2(delegate);
        decor.setOnApplyWindowInsetsListener((view, insets) -> listener.a(view, w_2.g(insets, view)).f());
    }

    // getSupportActionBar
    public final a_2 q() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
