/*
 * Dialog button handler that tells the Detail activity to delete its record, ignoring which button
 * was pressed.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final Detail detail;
	
	DeleteClickListener(Detail detail) {
		super();
		this.detail = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		detail.deleteRecord();
	}
	
}
