package de.elvaza.ui.activity;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

/**
 * Answers typed filter text with a database query that uses the list's filters and sort order.
 */
class ListFilterQueryProvider implements FilterQueryProvider {

	final List list;

	ListFilterQueryProvider(final List list) {
		this.list = list;
	}

	/**
	 * Requests a database query for filtering.
	 * 
	 * Returns the unfiltered query if nothing has been typed.
	 */
	@Override
	public Cursor runQuery(final CharSequence constraint) {
		// Null or empty text falls back to the unfiltered query.
		if (constraint != null && constraint.length() > 0) {
			return list.database.searchRecords(
					list.filters, constraint.toString(),
					list.sortOrder);
		} else {
			return list.database.queryRecords(list.filters,
					list.sortOrder);
		}
	}
}
