package de.elvaza.ui.activity;

import android.content.DialogInterface;

import de.elvaza.AppUtils;
import de.elvaza.R;

/**
 * Confirms the deletion of one record chosen from the list's context menu.
 */
class DeleteRecordDialogListener implements DialogInterface.OnClickListener {

	final List list;
	final long recordId;

	DeleteRecordDialogListener(final List list, final long recordId) {
		this.list = list;
		this.recordId = recordId;
	}

	/** Performs deletion of the item from the context menu. */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// track
		list.analytics.trackEvent("ui_interaction",
				"item_deleted_via_listviewcontext", list.getLocalClassName(),
				0);

		// delete the entry
		final long result = list.database.deleteRecord(recordId);

		// show a toast notification to confirm the deletion
		if (result > 0) {
			// A toast only when at least one row was deleted; zero rows changes nothing visible.
			AppUtils
					.showCenteredToast(list.getApplicationContext(), list
							.getString(R.string.list_record_deleted));
		}

		// apply changes
		list.adapter.getCursor().requery();
		// Removing the dialog makes it rebuild with the next record id instead of reusing this
		// one.
		list.removeDialog(0);
	}
}
