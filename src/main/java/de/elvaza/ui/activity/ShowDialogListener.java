package de.elvaza.ui.activity;

import android.view.View;

/**
 * Opens the dialog whose id is the request code.
 */
class ShowDialogListener implements View.OnClickListener {
	final Add activity;

	final int requestCode;

	ShowDialogListener(Add activity, int requestCode) {
		super();
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void onClick(View v) {
		// The request code doubles as the dialog id.
		activity.showDialog(requestCode, null);
	}
	
}
