package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Data class that stores the layout references directly in the holder for quick
 * access, using the ViewHolder pattern.
 */
class ListRowViewHolder {

	/**
	 * Set once in newView; bindView only changes its contents.
	 */
	ImageView image;
	TextView title;

	final ListCursorAdapter adapter;

	ListRowViewHolder(final ListCursorAdapter adapter) {
		this.adapter = adapter;
	}

}
