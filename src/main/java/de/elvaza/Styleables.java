package de.elvaza;

/**
 * Attribute arrays read with obtainStyledAttributes by the gallery's adapters.
 */
public final class Styleables {

    public static final int[] gallery_images = { android.R.attr.galleryItemBackground };

    public static final int[] gallery_index = { android.R.attr.galleryItemBackground };

    private Styleables() {
    }
}
