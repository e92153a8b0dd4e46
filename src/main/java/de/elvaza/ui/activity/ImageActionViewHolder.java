/*
 * Caches one action row's icon and text views, so getView can refill recycled rows quickly.
 */
package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ImageActionViewHolder {

	public ImageView icon;
	public TextView text;

	final ImageActionAdapter adapter;

	ImageActionViewHolder(final ImageActionAdapter adapter) {
		this.adapter = adapter;
	}

}
