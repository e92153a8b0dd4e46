/*
 * Keeps the Field screen's save button enabled only while the label holds non-blank text; the
 * other two callbacks are empty.
 */
package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables saving while the label is not empty.
 */
class LabelTextWatcher implements TextWatcher {
	final Field owner;

	LabelTextWatcher(Field owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// trim() makes a label of only spaces count as empty, so it disables saving.
		owner.saveButton.setEnabled(s.toString().trim().length() > 0);
	}

}
