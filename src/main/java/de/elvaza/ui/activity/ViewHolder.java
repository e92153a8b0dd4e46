/*
 * Holds an inflated grid item's image and title views so that GalleryAdapter can reuse them from
 * the view's tag.
 */
package de.elvaza.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    public ImageView          image;

    public TextView           text;

    final GalleryAdapter      adapter;

    ViewHolder(GalleryAdapter adapter) {
        this.adapter = adapter;
    }
}
