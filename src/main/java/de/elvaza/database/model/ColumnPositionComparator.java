/*
 * Orders columns by ascending position, with equal positions comparing as 0; comparing instead of
 * subtracting keeps Integer.MIN_VALUE positions from overflowing.
 */
package de.elvaza.database.model;

import java.util.Comparator;

public class ColumnPositionComparator implements Comparator<ColumnSpec> {
    @Override
    public int compare(ColumnSpec lhs, ColumnSpec rhs) {
        int result = 0;
        if (lhs.position > rhs.position) {
            result = 1;
        }
        else {
            if (lhs.position < rhs.position) {
                result = -1;
            }
        }
        return result;
    }
}
