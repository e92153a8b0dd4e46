/*
 * Scroll state listener for the grid. Any state change clears pendingReload; reaching idle asks
 * the gallery to load the visible thumbnails, and any other state cancels and forgets every queued
 * grid load task.
 */
package de.elvaza.ui.activity;

import android.widget.AbsListView;

class GalleryScrollListener implements AbsListView.OnScrollListener {

    final Gallery gallery;

    GalleryScrollListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        gallery.pendingReload = false;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            gallery.loadVisibleThumbnails(view);
        } else {
            // Holds the lock on gridTasks while cancelling so the list is not changed
            // mid-iteration.
            synchronized (gallery.gridTasks) {
                for (BitmapLoadTask task : gallery.gridTasks) {
                    // cancel(true) also interrupts a task that is already running its background
                    // load.
                    task.cancel(true);
                }
                gallery.gridTasks.clear();
            }
        }
    }

}
