/*
 * Tracks whether a finger is down on the view by setting the gallery's selecting flag on press and
 * clearing it on release.
 */
package de.elvaza.ui.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchStateListener implements View.OnTouchListener {

    final Gallery gallery;

    TouchStateListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gallery.selecting = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gallery.selecting = false;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }

}
