package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Updates the title and moves the index strip to the letter matching the selected record's title.
 */
class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final Gallery gallery;

    GalleryItemSelectedListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(AdapterView< ? > parent, View v, int position, long id) {
        // Setting this time delays loading full images until 500 ms have passed without a change.
        gallery.lastScrollTime = System.currentTimeMillis();
        String title = gallery.imageRecords[position].title;
        if (title != null) {
            gallery.titleView.setText(gallery.imageRecords[position].title);
            // An empty title leaves the index where it is, and so does a first letter with no
            // entry in labelPositions. The index is keyed by the upper-cased letter.
            if (title.length() > 0) {
                String firstLetter = String.valueOf(title.charAt(0)).toUpperCase();
                Integer index = gallery.labelPositions.get(firstLetter);
                if (index != null) {
                    gallery.indexGallery.setSelection(index);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView< ? > parent) {
    }
}
