/*
 * Dismisses the dialog whose button was clicked, without firing a cancel listener; which button it
 * was does not matter.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class MainDismissDialogListener implements DialogInterface.OnClickListener {

	final Main activity;

	MainDismissDialogListener(final Main activity) {
		this.activity = activity;
	}

	/** OK button was clicked, dismiss dialog. */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
