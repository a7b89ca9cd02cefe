// Stand-in for the shrunk AndroidX leanback GuidedStepSupportFragment: a screen with a guidance view on the left and a list of action rows (androidx.leanback.widget.k_2) on the right.
package androidx.leanback.app;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.y_2;
import androidx.leanback.widget.j_2;
import androidx.leanback.widget.k_2;
import androidx.leanback.widget.q_2;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends Fragment {
    private static final String TAG = "leanBackGuidedStepSupportFragment";

    // The shown action list (top-level rows, in order)
    public List<k_2> a0;

    // UI style set with l0; kept, every style is drawn alike here
    private int uiStyle;

    // The list's view group (from b0()) and one Row per entry of a0
    private ViewGroup listView;
    private final ArrayList<Row> rows = new ArrayList<>();
    // Position of the selected top-level row, -1 before any
    private int selected = -1;
    // The row whose sub-actions are open, the view group below it that shows them, and their rows
    private Row expanded;
    private ViewGroup subList;
    private final ArrayList<Row> subRows = new ArrayList<>();
    // The row whose description is being edited
    private Row editing;
    // Set while rows are built or taken away: focus moves then are not the user's
    private boolean rebuilding;

    public a_2() {
    }

    // onCreateGuidanceStylist
    public abstract j_2 d0();

    // onCreateBackgroundView: a view behind the screen, or null for none
    public View c0(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    // onCreateActionsStylist
    public q_2 b0() {
        return new q_2();
    }

    // onCreateActions: add the rows to actions
    public void a0(ArrayList<k_2> actions) {
    }

    // onGuidedActionFocused
    public void d(k_2 action) {
    }

    // onGuidedActionClicked
    public void e0(k_2 action) {
    }

    // onSubGuidedActionClicked
    public void i0(k_2 action) {
    }

    // onGuidedActionEditedAndProceed: the description of action was edited
    public void g0(k_2 action) {
    }

    // onGuidedActionEditCanceled
    public void f0() {
    }

    // setUiStyle
    public void l0(int style) {
        uiStyle = style;
    }

    // add: shows fragment in place of the current screen, on the back stack
    public static void U(y_2 fragmentManager, a_2 fragment) {
        new androidx.fragment.app.a_2(fragmentManager).e(android.R.id.content, fragment, TAG, 2).c(null).d(false);
    }

    @Override
    public void v(Bundle savedInstanceState) {
        super.v(savedInstanceState);
        List<k_2> before = a0;
        ArrayList<k_2> actions = new ArrayList<>();
        a0(actions);
        // a0(list) may already have shown a list of its own through k0
        if (a0 == before) k0(actions);
    }

    // setActions: shows actions (the list itself is kept as a0)
    public void k0(List<k_2> actions) {
        a0 = actions;
        if (listView != null) showRows();
    }

    // notifyActionChanged: shows the row at position again from its action
    public void Z(int position) {
        if (listView != null && position >= 0 && position < rows.size()) rows.get(position).bind(a0.get(position));
    }

    // getSelectedActionPosition: the selected top-level row, also while its sub-actions are open
    public int W() {
        return selected;
    }

    // collapseSubActions
    public void V() {
        if (expanded == null) return;
        Row parent = expanded;
        boolean hadFocus = subList.hasFocus();
        expanded = null;
        for (Row row : rows) row.view.setVisibility(View.VISIBLE);
        if (hadFocus) parent.view.requestFocus();
        rebuilding = true;
        listView.removeView(subList);
        subList = null;
        subRows.clear();
        rebuilding = false;
    }

    @Override
    public View onCreateViewInternal(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        Screen root = new Screen(context);
        View background = c0(inflater, root);
        if (background != null) root.addView(background);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View guidance = d0().a(inflater, content, new j_2.a_2());
        content.addView(guidance, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        ScrollView scroll = new ScrollView(context);
        listView = b0().c(inflater, scroll);
        scroll.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        showRows();
        return root;
    }

    // Builds one row per action of a0; the selected position keeps the focus it had
    private void showRows() {
        boolean hadFocus = listView.hasFocus();
        rebuilding = true;
        editing = null;
        expanded = null;
        subList = null;
        subRows.clear();
        rows.clear();
        listView.removeAllViews();
        for (k_2 action : a0) {
            Row row = new Row(false);
            row.bind(action);
            rows.add(row);
            listView.addView(row.view);
        }
        rebuilding = false;
        if (hadFocus) focusRow();
    }

    // Focuses the first focusable open sub-action, else the selected row, else the first focusable row
    private boolean focusRow() {
        if (expanded != null) {
            for (Row sub : subRows) if (sub.view.requestFocus()) return true;
            return false;
        }
        if (selected >= 0 && selected < rows.size() && rows.get(selected).view.requestFocus()) return true;
        for (Row row : rows) if (row.view.requestFocus()) return true;
        return false;
    }

    private void focused(Row row) {
        if (!row.sub) selected = rows.indexOf(row);
        d(row.action);
    }

    private void clicked(Row row) {
        row.view.requestFocus();
        k_2 action = row.action;
        if (!row.sub) selected = rows.indexOf(row);
        if (action.h == 2) {
            startEdit(row);
            return;
        }
        if (action.m != 0) {
            List<Row> siblings = row.sub ? subRows : rows;
            for (Row other : siblings) {
                if (other.action.m == action.m) {
                    other.action.f(other.action == action);
                    other.bind(other.action);
                }
            }
        }
        if (row.sub) {
            i0(action);
            return;
        }
        e0(action);
        // e0 may have shown another list; the sub-actions open under the row of this action
        int position = a0.indexOf(action);
        if (action.n != null && !action.n.isEmpty() && position >= 0) expand(rows.get(position));
    }

    private void expand(Row parent) {
        V();
        Context context = listView.getContext();
        rebuilding = true;
        expanded = parent;
        subList = new LinearLayout(context);
        ((LinearLayout) subList).setOrientation(LinearLayout.VERTICAL);
        for (k_2 action : parent.action.n) {
            Row sub = new Row(true);
            sub.bind(action);
            subRows.add(sub);
            subList.addView(sub.view);
        }
        for (Row row : rows) if (row != parent) row.view.setVisibility(View.GONE);
        listView.addView(subList, listView.indexOfChild(parent.view) + 1);
        rebuilding = false;
        focusRow();
    }

    private void startEdit(Row row) {
        editing = row;
        row.editor.setInputType(row.action.l);
        row.editor.setText(row.action.d);
        row.description.setVisibility(View.GONE);
        row.editor.setVisibility(View.VISIBLE);
        row.editor.requestFocus();
        row.editor.setSelection(row.editor.length());
        InputMethodManager imm = (InputMethodManager) row.editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(row.editor, 0);
    }

    // Ends the edit; done: the typed text becomes the description
    private void endEdit(boolean done) {
        if (editing == null) return;
        Row row = editing;
        editing = null;
        k_2 action = row.action;
        if (done) action.d = row.editor.getText().toString();
        InputMethodManager imm = (InputMethodManager) row.editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(row.editor.getWindowToken(), 0);
        row.view.requestFocus();
        row.editor.setVisibility(View.GONE);
        row.bind(action);
        if (done) g0(action);
        else f0();
    }

    private int dp(int value) {
        return Math.round(value * listView.getResources().getDisplayMetrics().density);
    }

    // The screen's root: Back ends an edit or closes open sub-actions before it reaches the activity
    private final class Screen extends FrameLayout {
        Screen(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (editing != null || expanded != null)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (editing != null) endEdit(false);
                    else V();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        // Focus coming back to the screen goes to the selected row
        @Override
        protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return focusRow() || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
    }

    // One row: [icon][title / description (or its editor)][check mark]; its view's tag is its action
    private final class Row implements View.OnClickListener, View.OnFocusChangeListener {
        final boolean sub;
        final LinearLayout view;
        final ImageView icon;
        final TextView title;
        final TextView description;
        final EditText editor;
        final RadioButton check;
        k_2 action;

        Row(boolean sub) {
            this.sub = sub;
            Context context = listView.getContext();
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(dp(sub ? 40 : 16), dp(8), dp(16), dp(8));
            view.setOnFocusChangeListener(this);

            icon = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
            iconParams.setMarginEnd(dp(12));
            view.addView(icon, iconParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            texts.addView(title);
            description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(description);
            editor = new EditText(context);
            editor.setSingleLine(true);
            editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editor.setVisibility(View.GONE);
            editor.setOnEditorActionListener((v, actionId, event) -> {
                endEdit(true);
                return true;
            });
            editor.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus && !rebuilding && editing == this) endEdit(false);
            });
            texts.addView(editor);

            check = new RadioButton(context);
            check.setClickable(false);
            check.setFocusable(false);
            view.addView(check);
        }

        void bind(k_2 action) {
            this.action = action;
            view.setTag(action);
            boolean header = (action.e & 8) != 0;
            icon.setImageDrawable(action.b);
            icon.setVisibility(action.b == null ? View.GONE : View.VISIBLE);
            title.setText(action.c);
            title.setTypeface(header ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            description.setText(action.d);
            description.setVisibility(TextUtils.isEmpty(action.d) ? View.GONE : View.VISIBLE);
            check.setVisibility(action.m != 0 ? View.VISIBLE : View.GONE);
            check.setChecked((action.e & 1) != 0);
            view.setOnClickListener(header ? null : this);
            view.setClickable(!header);
            view.setFocusable(!header);
            view.setFocusableInTouchMode(!header);
        }

        @Override
        public void onClick(View v) {
            clicked(this);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !rebuilding) focused(this);
        }
    }
}
