/*
 * Downloads the chosen image in the background to a new file in the activity's cache directory. On
 * the UI thread it then closes the progress dialog, and either returns the file path as
 * EXTRA_DOWNLOADED_IMAGE with RESULT_OK and finishes, or shows a failure toast.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.File;
import java.util.UUID;

class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {

	final GoogleImages images;
	/**
	 * Set in the background step and read in onDownloadDone; it stays null when no URL was given,
	 * and then success is false and it is not read.
	 */
	File cacheFile;

	ImageDownloadTask(final GoogleImages images) {
		this.images = images;
	}

	protected Boolean downloadImage(final String... params) {
		final boolean hasUrl = (params != null) && (params.length > 0);
		if (hasUrl) {
			final String url = params[0];
			// create random file to prevent collisions with other tasks
			cacheFile = new File(images.getCacheDir(), UUID.randomUUID()
					.toString());
			return AppUtils.downloadFile(url, cacheFile);
		} else {
			return false;
		}
	}

	protected void onDownloadDone(final Boolean success) {
		images.progressDialog.dismiss();
		if (success) {
			images.getIntent().putExtra("EXTRA_DOWNLOADED_IMAGE",
					cacheFile.getAbsolutePath());
			images.setResult(Activity.RESULT_OK, images.getIntent());
			images.finish();
		} else {
			AppUtils.showCenteredToast(images.context, images
					.getString(R.string.google_images_download_failure));
		}
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		return downloadImage(params);
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		onDownloadDone(success);
	}
}
