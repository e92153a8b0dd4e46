package de.elvaza.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.elvaza.BitmapLoader;

/** Asynchronous loading of images into the list. */
class ListImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
	/**
	 * Remembered from the params so onImageLoaded, which gets only the bitmap, can use them.
	 */
	String imagePath = null;
	ImageView target = null;

	final List list;

	ListImageLoadTask(final List list) {
		this.list = list;
	}

	/**
	 * params[0] is the image path, params[1] is the ImageView
	 */
	protected Bitmap loadImage(final Object... params) {
		Bitmap imageBitmap = null;
		// Needs both a path and a target view; otherwise nothing is registered and null is
		// returned.
		if (params != null && params.length > 1) {
			// remember this task
			list.imageLoadTasks.add(this);
			imagePath = (String) params[0];
			target = (ImageView) params[1];

			final BitmapLoader bitmapLoader = new BitmapLoader();
			imageBitmap = bitmapLoader.loadScaledBitmap(list
					.getApplicationContext(), imagePath, list.thumbnailSide,
					list.thumbnailSize, false, true, true);
		}
		return imageBitmap;
	}

	protected void onImageLoaded(final Bitmap imageBitmap) {
		if (imageBitmap != null) {
			// write new thumbnail into the cache
			list.thumbnailCache.put(imagePath, imageBitmap.copy(imageBitmap
					.getConfig(), imageBitmap.isMutable()));
			// set image bitmap if a target view was given
			if (target != null) {
				// use the cached copy since the loaded bitmap is recycled
				// below
				target.setImageBitmap(list.thumbnailCache.get(imagePath));
			}
			imageBitmap.recycle();
		}
	}

	@Override
	protected Bitmap doInBackground(final Object... params) {
		return loadImage(params);
	}

	@Override
	protected void onPostExecute(final Bitmap imageBitmap) {
		onImageLoaded(imageBitmap);
	}
}
