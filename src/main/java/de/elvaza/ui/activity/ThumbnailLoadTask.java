package de.elvaza.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one remote thumbnail, scales it to 80 by 80 pixels and stores it in the shared result
 * cache.
 */
class ThumbnailLoadTask extends AsyncTask<String, Void, String> {

	final GoogleImages images;

	ThumbnailLoadTask(final GoogleImages images) {
		this.images = images;
	}

	protected String loadThumbnail(final String... params) {
		final String url;
		if (params != null && params.length > 0) {
			url = params[0];
			// Registered before loading so the grid adapter does not start a second task for the
			// same URL.
			images.loadingThumbnailUrls.add(url);
			try {
				final URL target = new URL(url);
				final HttpURLConnection loadThumbnailCon = (HttpURLConnection) target
						.openConnection();
				loadThumbnailCon.connect();
				final Bitmap image = BitmapFactory
						.decodeStream(loadThumbnailCon.getInputStream());
				loadThumbnailCon.disconnect();
				// A decode failure gives a null bitmap; the thumbnail then stays unloaded.
				if (image != null) {
					images.resultCache.put(url, Bitmap.createScaledBitmap(image,
							80, 80, true));
				}
			} catch (final IOException e) {
				// thumbnail stays unloaded
			}
		} else {
			url = null;
		}
		// Returns the URL even on failure so the post-execute step can unregister it.
		return url;
	}

	protected void onThumbnailLoaded(final String url) {
		// remove the thumbnail from the set of running threads
		images.loadingThumbnailUrls.remove(url);
		// notify adapter that the thumbnail is loaded; after a failure the cell keeps its
		// placeholder, as a redraw would start the load again
		if (images.resultCache.get(url) != null) {
			images.resultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected String doInBackground(final String... params) {
		return loadThumbnail(params);
	}
	
	@Override
	protected void onPostExecute(final String url) {
		onThumbnailLoaded(url);
	}
	
	

}
