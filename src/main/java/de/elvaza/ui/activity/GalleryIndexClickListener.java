/*
 * Jumps the image gallery to the record for the tapped index label, looked up through indexLabels
 * and then indexOffsets. A label or offset missing from those maps does nothing.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class GalleryIndexClickListener implements AdapterView.OnItemClickListener {

    final Gallery gallery;

    GalleryIndexClickListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View v, int position, long id) {
        String label = gallery.indexLabels.get(position);
        if (label != null) {
            Integer offset = gallery.indexOffsets.get(label);
            if (offset != null) {
                // MAX_VALUE maps to the last record and MIN_VALUE to the first; with 10 records
                // they select 9 and 0.
                switch (offset) {
                case Integer.MAX_VALUE:
                    offset = gallery.imageRecords.length - 1;
                    break;
                case Integer.MIN_VALUE:
                    offset = 0;
                    break;
                }
                gallery.imageGallery.setSelection(offset);
            }
        }
    }

}
