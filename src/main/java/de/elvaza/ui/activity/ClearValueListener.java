/*
 * Dialog button handler that clears one field's value in the Add activity, redraws the field list
 * and re-enables saving.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class ClearValueListener implements DialogInterface.OnClickListener {
	final Add activity;

	final int index;

	ClearValueListener(Add activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fields[index].value = null;
		activity.adapter.notifyDataSetChanged();
		activity.enableSaveButton();
	}

}
