/*
 * Opens the Image activity for a tapped image, passing its path as the "IMAGE" extra and starting
 * it from the Detail activity.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class ImageClickListener implements View.OnClickListener {
	final Detail detail;
	final Context context;
	
	final String imagePath;
	
	ImageClickListener(Detail detail, Context context, String imagePath) {
		super();
		this.detail = detail;
		this.context = context;
		this.imagePath = imagePath;
	}

	@Override
	public void onClick(View v) {
		Intent showImage = new Intent(context, Image.class);
		showImage.putExtra("IMAGE", imagePath);
		detail.startActivity(showImage);
	}
	
}
