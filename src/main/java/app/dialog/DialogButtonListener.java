package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The alert's button: mode 0 opens the task's intent in a new task, mode 1 only dismisses.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DialogTask task;
    public final int mode;

    public DialogButtonListener(DialogTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        if (mode == 0) task.activity.startActivity(task.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        dialog.dismiss();
    }
}
