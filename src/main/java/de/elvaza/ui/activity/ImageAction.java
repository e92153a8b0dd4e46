package de.elvaza.ui.activity;

/** Data class for menu items on the image search. */
class ImageAction {

	/**
	 * Drawable resource id shown next to the label.
	 */
	public int iconResId;
	public String label;

	final GoogleImages images;

	public ImageAction(final GoogleImages images, final int iconResId,
			final String label) {
		this.images = images;
		this.iconResId = iconResId;
		this.label = label;
	}

}
