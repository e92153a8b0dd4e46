/*
 * Caches a statistics row's label view for reuse when rows are recycled.
 */
package de.elvaza.ui.activity;

import android.widget.TextView;

class StatisticsViewHolder {

	public TextView label;

	final StatisticsAdapter adapter;

	StatisticsViewHolder(final StatisticsAdapter adapter) {
		this.adapter = adapter;
	}

}
