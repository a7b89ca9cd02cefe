/*
 * Handles Back for a dialog with a single PinView owned by a LauncherOptionsFragment. Each Back
 * release deletes one digit while text remains, and once the field is empty the next release calls
 * finish on fragment.N().
 */
package ui.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;
import com.dramerix.lm1.main.MainActivity;

public final class PinEntryKeyListener implements DialogInterface.OnKeyListener {
    public final MainActivity.LauncherOptionsFragment owner;
    public final PinView pinView;

    public PinEntryKeyListener(MainActivity.LauncherOptionsFragment owner, PinView pinView) {
        this.owner = owner;
        this.pinView = pinView;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Fragment fragment = this.owner;
        PinView pinInput = this.pinView;
        fragment.getClass();
        boolean handled = false;
        // Back removes a digit while the PIN is not empty, otherwise closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // With "12" entered, two Back presses clear the field and the third reaches finish.
            if (!TextUtils.isEmpty(pinInput.getText())) {
                pinInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                fragment.N().finish();
            }
            // The Back release is always consumed; other keys return false and go to the dialog.
            handled = true;
        }
        return handled;
    }
}
