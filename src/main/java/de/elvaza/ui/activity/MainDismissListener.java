/*
 * Dismisses the clicked dialog whichever button was pressed, so no cancel listener runs.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {

	final Main activity;

	MainDismissListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
