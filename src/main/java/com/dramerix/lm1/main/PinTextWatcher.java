/*
 * Checks a PIN dialog's input once it holds four characters. A match from
 * SystemUtils.matchesViewPin dismisses the dialog; anything else shows a toast and clears the
 * PinView so the user can try again.
 */
package com.dramerix.lm1.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chaos.view.PinView;

import com.dramerix.lm1.utils.SystemUtils;

import java.util.Objects;

public final class PinTextWatcher implements TextWatcher {
    public final AlertDialog dialog;
    public final PinView pinView;
    public final MainActivity.LauncherOptionsFragment fragment;

    public PinTextWatcher(MainActivity.LauncherOptionsFragment fragment, PinView pinView, AlertDialog dialog) {
        this.fragment = fragment;
        this.pinView = pinView;
        this.dialog = dialog;
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the edit that leaves exactly four characters is checked; shorter input is ignored.
        if (s.length() == 4) {
            if (SystemUtils.matchesViewPin(s)) {
                dialog.dismiss();
            } else {
                Toast.makeText(fragment.O(), "Try Again...", Toast.LENGTH_SHORT).show();
                Editable text = pinView.getText();
                Objects.requireNonNull(text);
                // Clearing fires onTextChanged again with length 0, which does nothing.
                text.clear();
            }
        }
    }
    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void afterTextChanged(Editable s) {}

}
