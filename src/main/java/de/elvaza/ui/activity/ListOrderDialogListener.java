/*
 * Saves the sort order picked in a dialog to preferences under the saved list order key, then
 * reloads the list.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

import de.elvaza.R;
import de.elvaza.database.SortOrder;

class ListOrderDialogListener implements DialogInterface.OnClickListener {

	final List list;

	final SortOrder[] options;

	ListOrderDialogListener(final List list, final SortOrder[] options) {
		this.list = list;
		this.options = options;
	}

	/** Updates the sort order. */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// which indexes options directly, so the dialog items must be listed in the same order as
		// the array.
		list.preferencesEditor.putString(list
				.getString(R.string.prefkey_saved_listorder), options[which]
				.toString());
		list.preferencesEditor.commit();
		list.reloadGames();
	}
}
