/*
 * Caches the child views of one Customize list row so CustomizeAdapter can rebind a recycled row
 * without searching it again.
 */
package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class CustomizeViewHolder {
	final CustomizeAdapter adapter;
	
	public TextView number;
	public TextView label;
	
	public ImageView lockIcon;
	public ImageView dragIcon;
	
	CustomizeViewHolder(CustomizeAdapter adapter) {
		this.adapter = adapter;
	}
}
