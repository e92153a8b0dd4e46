/*
 * Writes a tapped checkbox's state into one field of the Add activity and re-enables saving.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import de.elvaza.database.BoolFlags;

class CheckBoxClickListener implements View.OnClickListener {
	final Add activity;

	final int index;

	CheckBoxClickListener(Add activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// The view must be a CheckBox, and its checked state is stored as a BoolFlags database
		// flag.
		activity.fields[index].value = BoolFlags.toDbFlag(((CheckBox)v).isChecked());

		activity.enableSaveButton();
	}
}
