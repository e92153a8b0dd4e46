package de.elvaza.ui.activity;

import android.view.View;

/**
 * Opens the dialog whose id is the field index.
 */
class ShowDialogListener implements View.OnClickListener {
	final Add activity;

	final int index;

	ShowDialogListener(Add activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}

	public void onClick(View v) {
		// The field index doubles as the dialog id.
		activity.showDialog(index, null);
	}
	
}
