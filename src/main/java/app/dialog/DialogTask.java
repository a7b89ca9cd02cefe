/*
 * Shows one progress spinner or alert dialog on an activity's UI thread and tracks every dialog it
 * shows in a shared static list, so all of them can be dismissed together. show() builds a
 * progress task and posts it with runOnUiThread. run() creates and shows the dialog the first time
 * it runs and dismisses that same dialog on any later run, so posting one task twice toggles it
 * off. The task joins pendingDialogs when its dialog is first created, and dismissAll() dismisses
 * each tracked dialog and empties the list.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dramerix.lm1.utils.BaseClass;

import java.util.ArrayList;

public final class DialogTask implements Runnable {
	public final Activity activity;
	public final String buttonText;
	public final Context context;
	public final Intent intent;
	public final String message;
	public final String title;
	public final boolean useCustomButton;
	public final boolean isProgress;

	public AlertDialog alertDialog;
	public ProgressDialog progressDialog;

	public DialogTask(Activity activity, String title, String message, boolean useCustomButton, boolean isProgress, String buttonText, Intent intent) {
		context = activity.getApplicationContext();
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.useCustomButton = useCustomButton;
		this.buttonText = buttonText;
		this.intent = intent;
		this.isProgress = isProgress;
	}

	/**
	 * Both dialog kinds are checked per task. A task whose dialog a second run() already dismissed
	 * is still in the list, so it is dismissed again here before the list is cleared.
	 */
	public static void dismissAll() {
		for (DialogTask dialog : pendingDialogs) {
			if (dialog.alertDialog != null) {
				dialog.alertDialog.dismiss();
			}
			if (dialog.progressDialog != null) {
				dialog.progressDialog.dismiss();
			}
		}
		pendingDialogs.clear();
	}

	public static DialogTask show(Activity activity, String title, String message) {
		// Without an activity there is nothing to attach a dialog to, so only the title appears,
		// as a toast. Callers must then handle a null task.
		if (activity == null) {
			BaseClass.AppResources.showToast(title);
			return null;
		}

		DialogTask dialog = new DialogTask(activity, title, message, false, true, null, null);
		// The dialog is built on the UI thread. The returned task can be posted again later to
		// dismiss it.
		activity.runOnUiThread(dialog);

		return dialog;
	}

	@Override
	public final void run() {
		// A finishing activity cannot host a new window, so nothing is shown or dismissed.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (isProgress) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setOnCancelListener(DialogInterface::dismiss);
				// The later setCancelable(true) is the value in effect. A back press therefore
				// cancels the spinner, and the cancel listener dismisses it.
				progressDialog.setCancelable(true);

				pendingDialogs.add(this);

				progressDialog.show();

				return;
			}

			progressDialog.dismiss();
		} else {
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setOnKeyListener(new DialogKeyListener(this));

				if (useCustomButton) {
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttonText, new DialogButtonListener(this, 0));
				} else {
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogButtonListener(this, 1));
				}

				pendingDialogs.add(this);

				alertDialog.show();

				return;
			}

			alertDialog.dismiss();
		}
	}

	/**
	 * Shared by all tasks and changed only by run() and dismissAll(). A task is added once, when
	 * its dialog is created.
	 */
	public static final ArrayList<DialogTask> pendingDialogs = new ArrayList<>();
}
