package de.elvaza.database.model;

import java.util.Comparator;

/**
 * Case-insensitive order by name; null entries or names sort as an empty string, ahead of the
 * rest.
 */
public class ColumnNameComparator implements Comparator<CacheEntry> {
    @Override
    public int compare(CacheEntry lhs, CacheEntry rhs) {
        String lhs_sort_column = (lhs != null && lhs.title != null ? lhs.title.toUpperCase() : "");
        String rhs_sort_column = (rhs != null && rhs.title != null ? rhs.title.toUpperCase() : "");

        return lhs_sort_column.compareTo(rhs_sort_column);
    }
}
