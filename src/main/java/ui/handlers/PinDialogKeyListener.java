package ui.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;
import com.dramerix.lm1.main.MainActivity;

/**
 * Back-key handler for a dialog with three PIN fields.
 */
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
        boolean handled = false;
        // Back removes a digit from the focused non-empty PIN field, otherwise closes the activity
        if (keyCode == 4 && event.getAction() == 1) {
            if (first.isFocused() && !TextUtils.isEmpty(first.getText())) {
                // 67 is KEYCODE_DEL with action 0 (ACTION_DOWN), and only that down event is sent.
                KeyEvent deleteEvent = new KeyEvent(0, 67);
                first.dispatchKeyEvent(deleteEvent);
            } else if (second.isFocused() && !TextUtils.isEmpty(second.getText())) {
                KeyEvent deleteEvent = new KeyEvent(0, 67);
                second.dispatchKeyEvent(deleteEvent);
            } else if (third.isFocused() && !TextUtils.isEmpty(third.getText())) {
                KeyEvent deleteEvent = new KeyEvent(0, 67);
                third.dispatchKeyEvent(deleteEvent);
            } else {
                // This finishes the host activity, not only the dialog.
                fragment.N().finish();
            }
            // Consuming the release keeps the dialog's default back handling from also running.
            handled = true;
        }
        return handled;
    }
}
