/*
 * Adapter over the gallery's prebuilt indexViews: each position returns the stored view itself,
 * restyled with the item background read from the gallery_index style at construction.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvaza.R;

class IndexAdapter extends BaseAdapter {

    int                       backgroundResId;

    final Gallery gallery;

    public IndexAdapter(Gallery gallery, Context context) {
        this.gallery = gallery;
        // get an array of resources used to display the gallery
        TypedArray array = gallery.obtainStyledAttributes(R.styleable.gallery_index);
        // A missing attribute gives 0, which removes any background when applied.
        backgroundResId = array.getResourceId(R.styleable.gallery_index_android_galleryItemBackground, 0);
        array.recycle();
    }

    public int getCount() {
        return gallery.indexViews.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because every view already exists in indexViews.
        View result = gallery.indexViews[position];
        result.setBackgroundResource(backgroundResId);
        return result;
    }

}
