/*
 * Loads one image in the background for the Add activity: the path is marked pending, and a scaled
 * bitmap is cached under that path. On completion, the pending mark is removed and the list is
 * redrawn.
 */
package de.elvaza.ui.activity;

import android.os.AsyncTask;

import de.elvaza.BitmapLoader;

class FetchTask extends AsyncTask {
	final Add activity;

	FetchTask(Add activity) {
		super();
		this.activity = activity;
	}

	protected String fetch(String... location) {
		String path = null;

		if (location != null && location.length > 0) {
			path = location[0];

			activity.pendingImages.add(path);

			activity.bitmapCache.put(path, new BitmapLoader().loadScaledBitmap(activity
					.getApplicationContext(), path, activity.imageWidth,
					activity.imageHeight, true, true, false));
		}

		return path;
	}

	protected void removeLoading(String path) {
		activity.pendingImages.remove(path);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// AsyncTask is used raw here, so the Object params are copied into a String array for
		// fetch.
		return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		removeLoading((String)result);
	}
}
