/*
 * Handles window insets using state held in the shared delegate a. It turns the incoming insets
 * into margins on view a.p and keeps view a.x sized to the top margin and the root's side insets,
 * coloured for the status bar style. It may then drop the top inset before letting the view apply
 * the rest. The rectangles and a.x persist in the delegate between calls; the margin and a.x
 * sizing work is skipped unless a.p has margin layout params.
 */
package e;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.appcompat.widget.i1_2;

import com.dramerix.lm1.R;

import g0.k_2;
import g0.o_2;
import g0.w_2;

import java.lang.reflect.Method;

public final class h_2 implements k_2 {
    public final g_2 a;

    public h_2(g_2 delegate) {
        a = delegate;
    }

    @Override
    public final w_2 a(View view, w_2 insets) {
        final int originalTop = insets.d();
        // Top inset handed on to the view; cleared when the status guard consumes it
        int top = insets.d();
        boolean showStatusGuard = false;
        View contentView = a.p;
        // Only margin params can carry the offsets; otherwise the insets pass through unchanged
        // and only a.x's visibility is updated.
        if (contentView != null && contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) a.p.getLayoutParams();
            boolean layoutChanged = false;
            if (a.p.isShown()) {
                // The two rectangles are allocated once and reused on later calls.
                if (a.X == null) {
                    a.X = new Rect();
                    a.Y = new Rect();
                }
                Rect insetsRect = a.X;
                Rect localInsets = a.Y;
                // Rect.set takes left, top, right, bottom, so the insets' accessors are passed in
                // that order.
                insetsRect.set(insets.b(), insets.d(), insets.c(), insets.a());
                // When the reflective Method is null, or its call fails and is logged, insetsRect
                // keeps the raw insets that then become the margins.
                Method computeFitSystemWindows = i1_2.a;
                if (computeFitSystemWindows != null) {
                    try {
                        computeFitSystemWindows.invoke(a.v, insetsRect, localInsets);
                    } catch (Exception ex) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", ex);
                    }
                }
                final int newTop = insetsRect.top;
                final int newLeft = insetsRect.left;
                final int newRight = insetsRect.right;

                // Side insets of a.v, or 0 when it has none, become a.x's left and right margins.
                w_2 rootInsets = o_2.c_2.a(a.v);
                final int rootLeft = rootInsets == null ? 0 : rootInsets.b();
                final int rootRight = rootInsets == null ? 0 : rootInsets.c();

                // Margins are written only when they differ, and layoutChanged defers one
                // setLayoutParams call to the end.
                if (layoutParams.topMargin != newTop || layoutParams.leftMargin != newLeft
                        || layoutParams.rightMargin != newRight) {
                    layoutParams.topMargin = newTop;
                    layoutParams.leftMargin = newLeft;
                    layoutParams.rightMargin = newRight;
                    layoutChanged = true;
                }

                // a.x is made only once, at the first non-zero top; it starts GONE and is shown by
                // the visibility step below.
                if (newTop > 0 && a.x == null) {
                    // Create the status guard view behind the status bar
                    a.x = new View(a.e_4);
                    a.x.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, layoutParams.topMargin, Gravity.LEFT | Gravity.TOP);
                    params.leftMargin = rootLeft;
                    params.rightMargin = rootRight;
                    // Index -1 appends it as the last child of a.v.
                    a.v.addView(a.x, -1, params);
                } else if (a.x != null) {
                    ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) a.x.getLayoutParams();
                    if (guardParams.height != layoutParams.topMargin || guardParams.leftMargin != rootLeft
                            || guardParams.rightMargin != rootRight) {
                        guardParams.height = layoutParams.topMargin;
                        guardParams.leftMargin = rootLeft;
                        guardParams.rightMargin = rootRight;
                        a.x.setLayoutParams(guardParams);
                    }
                }

                showStatusGuard = a.x != null;
                // The colour is picked only while a.x is not yet visible, from the
                // light-status-bar flag at that moment, so later flag changes do not recolour a
                // showing guard.
                if (showStatusGuard && a.x.getVisibility() != View.VISIBLE) {
                    View statusGuard = a.x;
                    boolean lightStatusBar =
                            (statusGuard.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
                    statusGuard.setBackgroundColor(a.e_4.getColor(lightStatusBar
                            ? R.color.abc_decor_view_status_guard_light
                            : R.color.abc_decor_view_status_guard));
                }

                // With a.x present and a.C false, the top inset handed on is zeroed, which
                // triggers the rebuild below.
                if (!a.C && showStatusGuard) {
                    top = 0;
                }
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0;
                layoutChanged = true;
            }
            if (layoutChanged) {
                a.p.setLayoutParams(layoutParams);
            }
        }
        if (a.x != null) {
            // This also runs when a.p lacks margin params; showStatusGuard is then false, so a.x
            // is hidden.
            a.x.setVisibility(showStatusGuard ? View.VISIBLE : View.GONE);
        }

        w_2 result = insets;
        // Insets are rebuilt only when the top changed. For example, an incoming top of 63 with
        // a.x present and a.C false becomes 0, while left, right and bottom keep their values; the
        // builder variant follows the SDK level.
        if (originalTop != top) {
            int sdk = Build.VERSION.SDK_INT;
            w_2.d builder;
            if (sdk >= Build.VERSION_CODES.R) {
                builder = new w_2.c_2(insets);
            } else if (sdk >= Build.VERSION_CODES.Q) {
                builder = new w_2.b_2(insets);
            } else {
                builder = new w_2.a_2(insets);
            }
            builder.d(z.b_2.a(insets.b(), top, insets.c(), insets.a()));
            result = builder.b();
        }

        // If the view's own handling returns different platform insets, those are wrapped back
        // into w_2; otherwise the current result is kept, and a null platform form skips this
        // step.
        WindowInsets platformInsets = result.f();
        if (platformInsets != null) {
            WindowInsets applied = view.onApplyWindowInsets(platformInsets);
            if (!applied.equals(platformInsets)) {
                result = w_2.g(applied, view);
            }
        }
        return result;
    }
}
