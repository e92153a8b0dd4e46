package de.elvaza.ui.activity;

import android.widget.TextView;

/**
 * Data class that stores the layout references directly in the holder for quick
 * access, using the ViewHolder pattern.
 */
class ExternalContentViewHolder {

	/**
	 * Filled once when the row is inflated and reused while the view is recycled.
	 */
	TextView title;

	final ExternalContentAdapter adapter;

	ExternalContentViewHolder(final ExternalContentAdapter adapter) {
		this.adapter = adapter;
	}

}
