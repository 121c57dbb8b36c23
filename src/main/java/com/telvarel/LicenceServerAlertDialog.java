/*
 * Keeps a single info dialog per activity and replaces it on each new message. showMessage
 * dismisses the previous dialog before creating the next one, and does nothing once the activity
 * is finishing. An optional neutral button opens a documentation page with ACTION_VIEW.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the messages of the licence server and of locked features. One dialog is kept: a message
 * that arrives while another is shown replaces it instead of stacking a new dialog.
 */
class LicenceServerAlertDialog {

	private final Activity activity;
	private AlertDialog dialog;

	LicenceServerAlertDialog(Activity activity) {
		this.activity = activity;
	}

	void showMessage(String message) {
		showMessage(message, null);
	}

	/** With a documentation page, the dialog also has a button that opens urlDoc. */
	void showMessage(String message, String urlDoc) {
		// A dialog cannot be attached to a finishing activity's window, so the message is dropped
		// instead.
		if (activity.isFinishing()) return;
		if (dialog != null) dialog.dismiss();
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.label_info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create();
		// A null or empty urlDoc leaves only the OK button, which has no listener and simply
		// closes the dialog.
		if (urlDoc != null && !urlDoc.isEmpty())
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.label_info),
					(d, w) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDoc))));
		dialog.show();
	}
}
