package de.elvaza.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import de.elvaza.R;

/**
 * Supplies the winking emoticon for every image in HTML text.
 */
class MainEmoticonImageGetter implements Html.ImageGetter {

	/**
	 * Resolves every img tag in HTML text to the same winking emoticon, whatever its source.
	 */
	final Main activity;

	MainEmoticonImageGetter(final Main activity) {
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(final String source) {
		// show winking emoticon
		final Drawable smiley = activity.getResources().getDrawable(
				R.drawable.emo_im_winking);
		// Without bounds the drawable has zero size and would not show in the text.
		smiley.setBounds(0, 0, smiley.getIntrinsicWidth(), smiley
				.getIntrinsicHeight());
		return smiley;
	}

}
