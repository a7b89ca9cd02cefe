// Stand-in for the shrunk AndroidX FragmentActivity: an Activity whose fragment manager (field chain i.a.e) follows its lifecycle.
package androidx.fragment.app;

import android.app.Activity;

public class q_2 extends Activity {
    // FragmentController -> host callbacks -> fragment manager
    public final FragmentController i = new FragmentController(new FragmentHost(new y_2(this)));

    public static final class FragmentController {
        public final FragmentHost a;

        FragmentController(FragmentHost host) {
            a = host;
        }
    }

    public static final class FragmentHost {
        public final y_2 e;

        FragmentHost(y_2 manager) {
            e = manager;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        i.a.e.dispatchResume();
    }

    @Override
    protected void onPause() {
        i.a.e.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        i.a.e.dispatchDestroy();
        super.onDestroy();
    }
}
