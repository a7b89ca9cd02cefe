/*
 * Handles keys for a dialog that holds three PinView fields. On release of the Back key it sends
 * one delete key to whichever field has focus and is not empty, testing first, second and third in
 * that order. If none qualifies, it calls finish on fragment.N(). Every other key event is left to
 * the dialog.
 */
package ui.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;
import com.dramerix.lm1.main.MainActivity;

public final class PinDialogKeyListener implements DialogInterface.OnKeyListener {
    public final MainActivity.PinLockFragment owner;
    public final PinView firstPinView;
    public final PinView secondPinView;
    public final PinView thirdPinView;

    public PinDialogKeyListener(MainActivity.PinLockFragment owner, PinView firstPinView, PinView secondPinView, PinView thirdPinView) {
        this.owner = owner;
        this.firstPinView = firstPinView;
        this.secondPinView = secondPinView;
        this.thirdPinView = thirdPinView;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Fragment fragment = this.owner;
        PinView first = this.firstPinView;
        PinView second = this.secondPinView;
        PinView third = this.thirdPinView;
        fragment.getClass();
        // Stays false for every key except a Back release, so the dialog handles those normally.
        boolean handled = false;
        // Back removes a digit from the focused non-empty PIN field, otherwise closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Only one field is edited per press. If the second field has focus and holds "12",
            // one press leaves "1". A focused empty field falls through to finish even when
            // another field still has text.
            if (first.isFocused() && !TextUtils.isEmpty(first.getText())) {
                // Only the down event of KEYCODE_DEL is sent.
                first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else if (second.isFocused() && !TextUtils.isEmpty(second.getText())) {
                second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else if (third.isFocused() && !TextUtils.isEmpty(third.getText())) {
                third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                fragment.N().finish();
            }
            // Consuming the Back release keeps the dialog's own Back handling from also running.
            handled = true;
        }
        return handled;
    }
}
