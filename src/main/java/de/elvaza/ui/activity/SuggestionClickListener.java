package de.elvaza.ui.activity;

import android.view.View;

/**
 * Records that suggestions were shown, then opens the dialog whose id is the request code.
 */
class SuggestionClickListener implements View.OnClickListener {
	final Add activity;

	final int requestCode;

	SuggestionClickListener(Add activity, int requestCode) {
		super();
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(View v) {
		activity.tracker.trackEvent("ui_interaction",
				"add_suggestion_shown", activity.getLocalClassName(), 0);

		activity.showDialog(requestCode, null);
	}
}
