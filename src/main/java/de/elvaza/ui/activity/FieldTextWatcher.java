/*
 * Tells the owning FtpTransfer screen to recheck its buttons on every text change; the before and
 * after callbacks do nothing.
 */
package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the buttons whenever a required field changes.
 */
class FieldTextWatcher implements TextWatcher {
	final FtpTransfer owner;

	FieldTextWatcher(FtpTransfer owner) {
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
		// Runs for every edit, including deletions that empty the field.
		owner.updateButtonsEnabled();
	}

}
