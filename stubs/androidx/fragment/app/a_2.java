// Stand-in for the shrunk AndroidX fragment transaction (BackStackRecord): one replace, optionally kept on the back stack.
package androidx.fragment.app;

public final class a_2 {
    final y_2 manager;
    int containerId;
    Fragment fragment;
    String tag;
    boolean addToBackStack;
    // The fragment this transaction replaced, shown again when it is popped
    Fragment replaced;
    String replacedTag;

    public a_2(y_2 manager) {
        this.manager = manager;
    }

    // replace: show fragment in the container, instead of the one shown there
    public final a_2 e(int containerId, Fragment fragment, String tag, int op) {
        if (op != 2) throw new IllegalArgumentException("Unsupported operation " + op);
        this.containerId = containerId;
        this.fragment = fragment;
        this.tag = tag;
        return this;
    }

    // addToBackStack: popping this transaction shows the replaced fragment again
    public final a_2 c(String name) {
        this.addToBackStack = true;
        return this;
    }

    // commit; runs the transaction at once
    public final int d(boolean allowStateLoss) {
        manager.execute(this);
        return addToBackStack ? manager.d_3.size() - 1 : -1;
    }
}
