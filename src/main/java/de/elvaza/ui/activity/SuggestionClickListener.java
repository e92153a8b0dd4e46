package de.elvaza.ui.activity;

import android.view.View;

/**
 * Records that suggestions were shown, then opens the dialog whose id is the field index.
 */
class SuggestionClickListener implements View.OnClickListener {
	final Add activity;

	final int index;

	SuggestionClickListener(Add activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.tracker.trackEvent("ui_interaction",
				"add_suggestion_shown", activity.getLocalClassName(), 0);

		activity.showDialog(index, null);
	}
}
