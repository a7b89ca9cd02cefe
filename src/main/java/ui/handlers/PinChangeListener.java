/*
 * Handles the confirm button of a dialog that sets or changes the PIN. It reads the new and
 * confirmation entries, and it rejects a mismatch with a toast. When an existing PIN is being
 * replaced, it checks the old entry with SystemUtils.matchesViewPin before writing anything. On
 * success the new PIN is stored under "view_pin" in the app preferences, the dialog is dismissed
 * and the owning fragment's refreshPinState is called.
 */
package ui.handlers;

import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chaos.view.PinView;
import com.dramerix.lm1.R;
import com.dramerix.lm1.main.MainActivity;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

import java.util.Objects;

public final class PinChangeListener implements View.OnClickListener {
    public final MainActivity.PinLockFragment owner;
    public final PinView newPinView;
    public final PinView confirmPinView;
    /**
     * hasOldPin decides whether oldPinView is checked at all and which success message is shown;
     * oldPinView is only read when it is true.
     */
    public final boolean hasOldPin;
    public final PinView oldPinView;
    public final AlertDialog dialog;

    public PinChangeListener(MainActivity.PinLockFragment owner, PinView newPinView, PinView confirmPinView, boolean hasOldPin, PinView oldPinView, AlertDialog dialog) {
        this.owner = owner;
        this.newPinView = newPinView;
        this.confirmPinView = confirmPinView;
        this.hasOldPin = hasOldPin;
        this.oldPinView = oldPinView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.PinLockFragment fragment = this.owner;
        PinView newPinView = this.newPinView;
        PinView confirmPinView = this.confirmPinView;
        boolean hasOldPin = this.hasOldPin;
        PinView oldPinView = this.oldPinView;
        AlertDialog dialog = this.dialog;
        fragment.getClass();
        Editable text = newPinView.getText();
        // requireNonNull throws NullPointerException if a PinView returns null text, so the click
        // fails before any comparison.
        Objects.requireNonNull(text);
        // Both entries are trimmed before they are compared.
        String newPin = text.toString().trim();
        Editable confirmText = confirmPinView.getText();
        Objects.requireNonNull(confirmText);
        String confirmPin = confirmText.toString().trim();
        if (newPin.equals(confirmPin)) {
            // Changing an existing PIN requires the current one
            if (hasOldPin) {
                Editable oldText = oldPinView.getText();
                Objects.requireNonNull(oldText);
                // Unlike the new and confirmation entries, the old entry is not trimmed before it
                // is matched.
                String oldPin = oldText.toString();
                boolean valid = SystemUtils.matchesViewPin(oldPin);
                if (!valid) {
                    Toast.makeText(fragment.O(), fragment.s(R.string.str_incorrect_pin), Toast.LENGTH_SHORT).show();
                    // Returning here leaves the dialog open and the stored PIN unchanged, so the
                    // user can try again.
                    return;
                }
            }
            // The compared, trimmed PIN is what gets stored.
            BaseClass.AppPreferencesHolder.getInstance().putString("view_pin", Objects.toString(newPin));
            int toastMessage = hasOldPin ? R.string.str_pin_changed : R.string.str_pin_set;
            Toast.makeText(fragment.O(), fragment.s(toastMessage), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            fragment.refreshPinState();
        } else {
            // On a mismatch nothing is stored and the dialog stays open. For example, "1234" and
            // "1234 " both trim to "1234" and count as matching, so they do not reach this branch.
            Toast.makeText(fragment.O(), fragment.s(R.string.str_pin_no_match), Toast.LENGTH_SHORT).show();
        }
    }
}
