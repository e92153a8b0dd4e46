/*
 * Writes the suggestion picked in a dialog into one Add field, logs the use, redraws the list and
 * re-enables saving.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class SuggestionDialogListener implements DialogInterface.OnClickListener {
	final Add activity;

	final int index;
	final String[] choices;

	SuggestionDialogListener(Add activity, int index, String[] choices) {
		super();
		this.activity = activity;
		this.index = index;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.tracker.trackEvent("ui_interaction",
				"add_suggestion_used", activity.getLocalClassName(), 0);
		// which is the tapped item's position, so choices must be in the same order as the
		// dialog's list.
		activity.fields[index].value = choices[which];
		activity.adapter.notifyDataSetChanged();
		activity.enableSaveButton();
	}
}
