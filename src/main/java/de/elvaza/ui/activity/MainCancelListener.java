/*
 * Cancels the dialog on any button click; unlike dismiss, this also triggers the dialog's cancel
 * listener.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {

	final Main activity;

	MainCancelListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
