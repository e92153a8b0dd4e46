/*
 * Extends a column's database definition with how it is shown: a label, a display position,
 * visible, editable and removable flags, and a free-form properties string.
 */
package de.elvaza.database.model;

import de.elvaza.database.ColumnDef;
import de.elvaza.database.ColumnType;

import java.io.Serializable;

public class ColumnSpec extends ColumnDef implements Serializable {
    public String label;
    /**
     * Lower positions come first under ColumnPositionComparator; the hidden base columns use
     * Integer.MIN_VALUE positions.
     */
    public int position;
    public boolean visible;
    public boolean editable;
    public boolean removable;
    public String properties;

    protected ColumnSpec() {
    }

    public ColumnSpec(String name, ColumnType type, String constraint, String defaultValue, String label, int position, boolean visible, boolean editable, boolean removable, String properties) {
        super(name, type, constraint, defaultValue);
        this.label = label;
        this.position = position;
        this.visible = visible;
        this.editable = editable;
        this.removable = removable;
        this.properties = properties;
    }
}
