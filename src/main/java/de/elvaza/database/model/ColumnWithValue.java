/*
 * Copies each ColumnSpec field and pairs it with one value; reassigning the source's fields later
 * leaves the copy unchanged.
 */
package de.elvaza.database.model;

public class ColumnWithValue extends ColumnSpec {
    public Object value;

    public ColumnWithValue(ColumnSpec column, Object value) {
        super(column.name, column.type, column.constraint, column.defaultValue, column.label, column.position, column.visible, column.editable, column.removable, column.properties);
        this.value = value;
    }
}
