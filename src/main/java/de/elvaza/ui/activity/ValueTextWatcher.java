/*
 * Copies one row's edit text into the Add screen's field array at that row's position, then lets
 * the screen recheck its save button.
 */
package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the typed text into its field's value and enables saving.
 */
class ValueTextWatcher implements TextWatcher {
	final Add owner;
	/**
	 * Index into owner.fields, fixed when the row's watcher is made.
	 */
	final int position;

	ValueTextWatcher(Add owner, int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.fields[position].value = s.toString();
		owner.enableSaveButton();
	}

}
