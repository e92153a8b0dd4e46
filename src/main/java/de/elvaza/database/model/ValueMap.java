/*
 * Holds column values keyed by name, so a record's fields can be looked up by column and then
 * listed in display order by position.
 */
package de.elvaza.database.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import de.elvaza.database.ColumnType;

public class ValueMap {
    private HashMap<String,ColumnWithValue> values;

    public ValueMap() {
        this.values = new HashMap<String,ColumnWithValue>();
    }

    public ValueMap(ColumnWithValue[] columns) {
        this.values = new HashMap<String,ColumnWithValue>();
        if (columns != null) {
            for (ColumnWithValue column : columns) {
                // The array constructor keys each entry by its column name, whereas putValue
                // accepts any key.
                this.putValue(column.name, column);
            }
        }
    }

    /**
     * Returns null both for a missing key and for a stored null value.
     */
    public Object getValue(String key) {
        Object value = null;
        ColumnWithValue column = this.values.get(key);
        if (column != null) {
            value = column.value;
        }
        return value;
    }

    public void putValue(String key, ColumnWithValue value) {
        this.values.put(key, value);
    }

    public ColumnWithValue[] toSortedArray() {
        ColumnWithValue[] columns = null;
        // An empty map returns null rather than an empty array.
        if (this.values.size() > 0) {
            columns = this.values.values().toArray(new ColumnWithValue[this.values.size()]);

            Arrays.sort(columns, new ColumnPositionComparator());
        }

        return columns;
    }

    public void removeFalseBooleans() {
        for (Iterator<ColumnWithValue> it = this.values.values().iterator(); it.hasNext(); ) {
            ColumnWithValue column = it.next();
            // Only the String "1" counts as true, so bool entries holding null, "0" or a
            // non-String value are dropped; removal goes through the iterator so that iteration
            // stays valid.
            if (column.type == ColumnType.bool && !"1".equals(column.value)) {
                it.remove();
            }
        }
    }
}
