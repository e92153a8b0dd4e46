package de.elvaza.ui.activity;

import android.os.AsyncTask;

/**
 * Background task that repeatedly empties the gallery's pending thumbnail tasks until the gallery
 * reports loading finished, then triggers loading of the visible thumbnails.
 */
class CancelImageTasksTask extends AsyncTask<Void, Void, Void> {

	final Gallery gallery;

	CancelImageTasksTask(Gallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Keeps cancelling pending image loading tasks until loading has completed
	 * or this task is cancelled.
	 */
	@Override
	protected Void doInBackground(Void... none) {
		// Busy loop with no sleep; it only ends when gallery.loaded becomes true or this task is
		// cancelled.
		while (true) {
			if (gallery.loaded || isCancelled()) {
				break; // terminate once loading completed
			}

			// cancel and forget all pending tasks
			if (gallery.galleryTasks != null && gallery.galleryTasks.size() > 0) {
				// Lock the list so cancelling and clearing happen together with other users that
				// synchronize on it.
				synchronized (gallery.galleryTasks) {
					for (final BitmapLoadTask task : gallery.galleryTasks) {
						task.cancel(true);
					}
					gallery.galleryTasks.clear();
				}
			}
		}

		return null;
	}

	/**
	 * Runs on the UI thread only if doInBackground returned normally rather than by cancellation.
	 */
	@Override
	protected void onPostExecute(final Void none) {
		// load the visible thumbnails
		gallery.loadVisibleGalleryThumbnails();
	}

}
