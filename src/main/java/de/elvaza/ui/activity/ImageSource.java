/*
 * One entry of the image source picker: an icon resource and a label.
 */
package de.elvaza.ui.activity;

class ImageSource {
	final Add activity;

	public int iconRes;
	public String label;
	
	public ImageSource(Add activity, int iconRes, String label) {
		this.activity = activity;
		this.iconRes = iconRes;
		this.label = label;
	}
}
