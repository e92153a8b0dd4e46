/*
 * Long-pressing a gallery item records a tracking event and opens the detail view for that
 * record's id. Returning true consumes the press, so no click follows.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final Gallery gallery;

    GalleryItemLongClickListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onItemLongClick(AdapterView< ? > parent, View view, int position, long id) {
        gallery.tracker.trackEvent("ui_interaction", "gallery_item_longclicked", gallery.getLocalClassName(), 0);
        gallery.openDetail(parent.getContext(), gallery.imageRecords[position].id);
        return true;
    }

}
