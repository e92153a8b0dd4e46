/*
 * Stores the clicked result's unescaped URL on the GoogleImages activity, then opens its dialog
 * with id 0 so the dialog's actions can use that URL.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class GoogleImagesItemClickListener implements AdapterView.OnItemClickListener {

	final GoogleImages images;

	GoogleImagesItemClickListener(final GoogleImages images) {
		this.images = images;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// remember URL for
		// download or viewer
		images.selectedImageUrl = images.results.get(position).unescapedUrl;
		images.showDialog(0, null);
	}

}
