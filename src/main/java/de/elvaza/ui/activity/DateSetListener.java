/*
 * Stores a picked date as a timestamp tag in one Add field, redraws the list and re-enables
 * saving.
 */
package de.elvaza.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import de.elvaza.AppUtils;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final Add activity;

	private int fieldIndex;

	public DateSetListener(Add activity, int fieldIndex) {
		this.activity = activity;
		this.fieldIndex = fieldIndex;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker's month is zero-based: January arrives as 0 and is passed on as 1.
		activity.fields[fieldIndex].value = AppUtils.buildTimestampTag(year, monthOfYear + 1, dayOfMonth);
		activity.adapter.notifyDataSetChanged();

		activity.enableSaveButton();
	}
}
