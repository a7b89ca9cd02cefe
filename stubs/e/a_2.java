// Stand-in for the shrunk AppCompat ActionBar, over the framework action bar.
package e;

import android.app.ActionBar;

public final class a_2 {
    final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    // hide
    public final void b() {
        bar.hide();
    }

    // setTitle
    public final void c(CharSequence title) {
        bar.setTitle(title);
    }
}
