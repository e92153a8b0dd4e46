/*
 * Holds the image and title views of one grid cell, so recycled cells skip the view lookups.
 */
package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class GridViewHolder {

	public ImageView image;
	public TextView title;

	final GoogleImagesGridAdapter adapter;

	GridViewHolder(final GoogleImagesGridAdapter adapter) {
		this.adapter = adapter;
	}
	
}
