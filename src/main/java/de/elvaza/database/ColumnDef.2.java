package de.elvaza.database;

/**
 * Plain column description used to emit one column of a CREATE TABLE statement; all fields may be
 * null except name and type.
 */
public class ColumnDef {
    public String name;
    public ColumnType type;
    public String constraint;
    public String defaultValue;

    protected ColumnDef() {

    }

    public ColumnDef(String name, ColumnType type, String constraint, String defaultValue) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.defaultValue = defaultValue;
    }
}
