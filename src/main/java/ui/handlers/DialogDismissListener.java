package ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dramerix.lm1.main.MainActivity;

/**
 * Click handler that only dismisses the dialog it was built with.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int code = MainActivity.AdbShellScriptsFragment.placeholderCode;
        this.dialog.dismiss();
    }
}
