/*
 * Caches the icon and label views of one image source row for reuse by ImageSourceAdapter.
 */
package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ImageSourceViewHolder {
	final ImageSourceAdapter adapter;
	
	public ImageView icon;
	public TextView label;
	
	ImageSourceViewHolder(ImageSourceAdapter adapter) {
		this.adapter = adapter;
	}
}
