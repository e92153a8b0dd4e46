/*
 * Restarts the external content search on every text change: it empties the owner's results, shows
 * a searching state, cancels any running SearchTask and starts a new one with the current text.
 */
package de.elvaza.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import de.elvaza.R;

class ContentSearchTextWatcher implements TextWatcher {
	final AbstractExternalContent owner;

	ContentSearchTextWatcher(AbstractExternalContent owner) {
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
		owner.items.clear();
		owner.adapter.notifyDataSetChanged();
		owner.emptyText.setText(R.string.externalcontent_empty_searching);
		owner.emptyProgressBar.setVisibility(View.VISIBLE);
		
		// a previous search task is still running, cancel it
		if (owner.searchTask != null) {
			owner.searchTask.cancel(true);
		}

		// start a new task
		owner.searchTask = new SearchTask(owner);
		owner.searchTask.execute(new String[]{s.toString()});
	}

}
