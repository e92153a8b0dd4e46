/*
 * Describes a table whose columns largely mirror the fields of ColumnSpec: name, type, label,
 * position, the visible, editable and removable flags and properties, plus options and a default
 * value. The public static names let other code refer to the same columns when building queries.
 * name is UNIQUE, so each column name can appear in only one row. The three flags default to "1",
 * which BoolFlags reads as true.
 */
package de.elvaza.database.model;

import android.content.Context;

import de.elvaza.R;
import de.elvaza.database.ColumnDef;
import de.elvaza.database.ColumnType;

import java.util.ArrayList;

public class MetadataTableSchema extends TableSchema {
    public static String idColumn = "_id";
    public static String nameColumn = "name";
    public static String typeColumn = "type";
    public static String optionsColumn = "options";
    public static String defaultValueColumn = "default_value";
    public static String labelColumn = "label";
    public static String positionColumn = "position";
    public static String visibleColumn = "visible";
    public static String editableColumn = "editable";
    public static String removableColumn = "removable";
    public static String propertiesColumn = "properties";

    public MetadataTableSchema(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return getContext().getString(R.string.app_name).toLowerCase() + "_metadata";
    }

    /**
     * This order is the column order of the statement that buildCreateTableSql produces; type and
     * label are NOT NULL, so each row must supply them.
     */
    public ColumnDef[] buildColumns() {
        ArrayList<ColumnDef> columns = new ArrayList<>();

        columns.add(new ColumnDef(idColumn, ColumnType.integer, "PRIMARY KEY AUTOINCREMENT", null));
        columns.add(new ColumnDef(nameColumn, ColumnType.text, "UNIQUE", null));
        columns.add(new ColumnDef(typeColumn, ColumnType.text, "NOT NULL", null));
        columns.add(new ColumnDef(optionsColumn, ColumnType.text, null, null));
        columns.add(new ColumnDef(defaultValueColumn, ColumnType.text, null, null));
        columns.add(new ColumnDef(labelColumn, ColumnType.text, "NOT NULL", null));
        columns.add(new ColumnDef(positionColumn, ColumnType.integer, null, null));
        columns.add(new ColumnDef(visibleColumn, ColumnType.bool, null, "1"));
        columns.add(new ColumnDef(editableColumn, ColumnType.bool, null, "1"));
        columns.add(new ColumnDef(removableColumn, ColumnType.bool, null, "1"));
        columns.add(new ColumnDef(propertiesColumn, ColumnType.text, null, null));

        return columns.toArray(new ColumnDef[columns.size()]);
    }
}
