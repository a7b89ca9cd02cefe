package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Lets Back close the non-cancelable alert of a DialogTask.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final DialogTask task;

    public DialogKeyListener(DialogTask task) {
        this.task = task;
    }

    @Override public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            task.alertDialog.dismiss();
            return true;
        }
        return false;
    }
}
