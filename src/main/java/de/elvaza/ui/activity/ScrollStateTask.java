/*
 * Background loop that keeps recomputing the gallery's loaded flag: it is true once more than 500
 * ms have passed since lastScrollTime and no touch is in progress.
 */
package de.elvaza.ui.activity;

import android.os.AsyncTask;

class ScrollStateTask extends AsyncTask<Void, Void, Void> {

    final Gallery gallery;

    ScrollStateTask(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // keep the loaded flag current until cancelled
        do {
            gallery.loaded = System.currentTimeMillis() - gallery.lastScrollTime > 500 && !gallery.selecting;
        } while (!isCancelled());
        return null;
    }

}
