package de.elvaza.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.elvaza.R;

/** Handles actions on the search result image. */
class GoogleImagesActionListener implements DialogInterface.OnClickListener {

	final GoogleImages images;

	GoogleImagesActionListener(final GoogleImages images) {
		this.images = images;
	}

	/**
	 * The which values follow the order of the action list: 0 views, 1 downloads.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		switch (which) {
		// Hands the remembered URL to any activity that can display it.
		case 0: // view image
			images.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(images.selectedImageUrl)));
			break;

		case 1: // download and use image
			// notify users of download
			images.progressDialog = ProgressDialog
					.show(
							images.context,
							images
									.getString(R.string.google_images_progress_download_title),
							images
									.getString(R.string.google_images_progress_download_text),
							true);
			// start download of image in background
			new ImageDownloadTask(images).execute(new String[] { images.selectedImageUrl });
			// The progress dialog stays open until ImageDownloadTask dismisses it when the
			// download finishes.
			break;
		}
	}

}
