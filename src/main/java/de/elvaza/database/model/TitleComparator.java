package de.elvaza.database.model;

import java.util.Comparator;

/**
 * Case-insensitive order by title; null entries or titles sort as an empty string, ahead of the
 * rest.
 */
public class TitleComparator implements Comparator<ImageRecord> {
    @Override
    public int compare(ImageRecord lhs, ImageRecord rhs) {
        // Upper-casing both sides puts "beta" before "Gamma". A plain compareTo would sort every
        // capital first, so "Gamma" would lead.
        String lhs_sort_column = (lhs != null && lhs.title != null ? lhs.title.toUpperCase() : "");
        String rhs_sort_column = (rhs != null && rhs.title != null ? rhs.title.toUpperCase() : "");

        return lhs_sort_column.compareTo(rhs_sort_column);
    }
}
