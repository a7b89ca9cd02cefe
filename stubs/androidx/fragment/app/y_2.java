// Stand-in for the shrunk AndroidX FragmentManager: shows one fragment at a time in its container, with a back stack of transactions.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class y_2 {
    // Transactions added to the back stack, oldest first
    public ArrayList<a_2> d_3 = new ArrayList<>();

    final q_2 activity;
    // Fragment on screen and the tag it was added with
    Fragment shown;
    String shownTag;
    boolean resumed;

    y_2(q_2 activity) {
        this.activity = activity;
    }

    // findFragmentByTag: the shown fragment or one kept under the back stack
    public final Fragment D(String tag) {
        if (tag == null) return null;
        if (tag.equals(shownTag)) return shown;
        for (int n = d_3.size() - 1; n >= 0; n--) {
            a_2 record = d_3.get(n);
            if (record.replaced != null && tag.equals(record.replacedTag)) return record.replaced;
        }
        return null;
    }

    // Runs an operation
    public final void w(m_2 op, boolean allowStateLoss) {
        // Runs the pop at once, unlike AndroidX, which queues the operation and runs it later on
        // the main thread.
        op.a();
    }

    // Pops the top back stack entry
    public final class m_2 {
        final int id;
        final int flags;

        public m_2(int id, int flags) {
            this.id = id;
            this.flags = flags;
        }

        /**
         * The id and flags are ignored: this stub only pops the top entry, unlike AndroidX, which
         * pops back to the entry with that id.
         */
        final boolean a() {
            if (d_3.isEmpty()) return false;
            a_2 record = d_3.remove(d_3.size() - 1);
            Fragment top = shown;
            hide(top);
            if (top != null) destroy(top);
            show(record.replaced, record.replacedTag, record.containerId);
            return true;
        }
    }

    void execute(a_2 record) {
        Fragment previous = shown;
        record.replaced = previous;
        record.replacedTag = shownTag;
        hide(previous);
        if (record.addToBackStack) d_3.add(record);
        else if (previous != null) destroy(previous);

        Fragment fragment = record.fragment;
        fragment.host = activity;
        fragment.manager = this;
        fragment.D = false;
        fragment.v(null);
        checkSuper(fragment, "onCreate");
        ViewGroup container = activity.findViewById(record.containerId);
        fragment.shownView = fragment.onCreateViewInternal(activity.getLayoutInflater(), container);
        show(fragment, record.tag, record.containerId);
    }

    private void show(Fragment fragment, String tag, int containerId) {
        shown = fragment;
        shownTag = tag;
        if (fragment == null) return;
        View view = fragment.shownView;
        if (view != null) {
            ViewGroup container = activity.findViewById(containerId);
            container.addView(view);
            view.requestFocus();
        }
        if (resumed) resume(fragment);
    }

    private void hide(Fragment fragment) {
        if (fragment == null) return;
        if (resumed) pause(fragment);
        View view = fragment.shownView;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        shown = null;
        shownTag = null;
    }

    private static void resume(Fragment fragment) {
        fragment.D = false;
        fragment.C();
        checkSuper(fragment, "onResume");
    }

    private static void pause(Fragment fragment) {
        fragment.D = false;
        fragment.B();
        checkSuper(fragment, "onPause");
    }

    private static void destroy(Fragment fragment) {
        fragment.D = false;
        fragment.x();
        checkSuper(fragment, "onDestroy");
    }

    private static void checkSuper(Fragment fragment, String method) {
        // Throws IllegalStateException here, where AndroidX throws SuperNotCalledException.
        if (!fragment.D) throw new IllegalStateException("Fragment " + fragment + " did not call through to super." + method + "()");
    }

    // Host activity resumed
    void dispatchResume() {
        resumed = true;
        if (shown != null) resume(shown);
    }

    // Host activity paused
    void dispatchPause() {
        if (shown != null && resumed) pause(shown);
        resumed = false;
    }

    // Host activity destroyed: every fragment still held, top first
    void dispatchDestroy() {
        if (shown != null) destroy(shown);
        for (int n = d_3.size() - 1; n >= 0; n--) {
            Fragment kept = d_3.get(n).replaced;
            if (kept != null) destroy(kept);
        }
    }
}
