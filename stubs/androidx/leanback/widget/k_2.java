// Stand-in for the shrunk AndroidX leanback GuidedAction: one row of a guided-step screen (androidx.leanback.app.a_2).
package androidx.leanback.widget;

import android.graphics.drawable.Drawable;

import java.util.List;

public class k_2 {
    // id
    public long a;
    // icon
    public Drawable b;
    // title
    public CharSequence c;
    // description
    public CharSequence d;
    // flags: 1 checked, 8 info only (a header row: shown, never focused or clicked)
    public int e;
    // title while editing
    public CharSequence f;
    // description while editing
    public CharSequence g;
    // editable: 2 = the description is edited in place
    public int h;
    // input types: title, description, edit title, edit description
    public int i;
    public int j;
    public int k;
    public int l;
    // check set id; 0 = not checkable; clicking one row of a set checks it and unchecks the others
    public int m;
    // sub-actions, opened under this row when it is clicked
    public List<k_2> n;

    public k_2() {
    }

    // setChecked
    public final void f(boolean checked) {
        e = checked ? e | 1 : e & ~1;
    }
}
