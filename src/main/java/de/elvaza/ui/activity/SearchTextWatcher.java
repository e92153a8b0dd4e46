package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Starts a new image search with the typed text.
 */
class SearchTextWatcher implements TextWatcher {
	final GoogleImages owner;

	SearchTextWatcher(GoogleImages owner) {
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
		// A new query starts on its first page.
		owner.startIndex = 0;
		// startIndex must be reset before startSearch runs; startSearch gets the whole current
		// text, not just the change.
		owner.startSearch(s.toString());
	}

}
