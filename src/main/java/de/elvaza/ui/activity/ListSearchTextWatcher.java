package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the list by the typed text through the adapter's filter (ListFilterQueryProvider).
 */
class ListSearchTextWatcher implements TextWatcher {
	final List owner;

	ListSearchTextWatcher(List owner) {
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
		// Filter runs the query off the UI thread. A newer request replaces one still pending, so
		// fast typing ends on the last text.
		owner.adapter.getFilter().filter(s);
	}

}
