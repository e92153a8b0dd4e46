package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Handles the image source choice for the field at index: 0 gallery, 1 camera, 2 image search,
 * anything else removes the image.
 */
class PickerDialogListener implements DialogInterface.OnClickListener {
	final Add activity;

	final int index;

	PickerDialogListener(Add activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first, because the gallery and camera choices leave this screen.
		dialog.dismiss();

		switch (which) {
			// select image from MediaStore
			case 0: {
				activity.tracker.trackEvent("ui_interaction",
						"mediastore_picker_used", activity.getLocalClassName(), 0);
				activity.pickImage(index);
				break;
			}

			// take picture from camera
			case 1: {
				activity.tracker.trackEvent("ui_interaction",
						"camera_used", activity.getLocalClassName(), 0);
				activity.captureImage(index);
				break;
			}

			// search an image on the web
			case 2: {
				activity.searchImage(index);
				break;
			}

			// remove image
			default: {
				activity.fields[index].value = null;
				activity.adapter.notifyDataSetChanged();
				activity.enableSaveButton();
				break;
			}
		}
	}

}
