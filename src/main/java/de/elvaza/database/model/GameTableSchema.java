/*
 * Defines the columns of the base table: three fixed base columns and a set of game-specific
 * columns that follow them in display order. buildAllColumns first builds the base columns and
 * takes the highest position among them. It then numbers the game columns from the next value, so
 * position order keeps the base columns ahead. Both builders return arrays created as
 * ColumnSpec[], and buildAllColumns relies on that when it casts them back from ColumnDef[].
 * Labels are resolved through the stored Context on each call.
 */
package de.elvaza.database.model;

import android.content.Context;

import de.elvaza.R;
import de.elvaza.database.ColumnDef;
import de.elvaza.database.ColumnType;

import java.util.ArrayList;

public class GameTableSchema extends TableSchema {
    public GameTableSchema(Context context) {
        super(context);
    }

    /**
     * Positions rise by one per column in the order added, so with firstPosition 1, cover is 1 and
     * comment is 8. Every column here is visible, editable and removable, with empty properties.
     */
    public ColumnDef[] buildGameColumns(int firstPosition) {
        ArrayList<ColumnSpec> columns = new ArrayList<>();
        Context context = getContext();
        int freePosition = firstPosition;

        columns.add(new ColumnSpec("cover",
                ColumnType.image,
                null,
                null,
                context.getString(R.string.column_label_cover),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("genre",
                ColumnType.text,
                null,
                null,
                context.getString(R.string.column_label_genre),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("platform",
                ColumnType.text,
                null,
                null,
                context.getString(R.string.column_label_platform),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("edition",
                ColumnType.text,
                null,
                null,
                context.getString(R.string.column_label_edition),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("purchased_on",
                ColumnType.timestamp,
                null,
                null,
                context.getString(R.string.column_label_purchased_on),
                freePosition, true, true, true, ""));

        freePosition++;

        // The default "0" is the false flag of BoolFlags, so new rows start as not completed.
        columns.add(new ColumnSpec("completed",
                ColumnType.bool,
                null,
                "0",
                context.getString(R.string.column_label_completed),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("rating",
                    ColumnType.real,
                null,
                null,
                context.getString(R.string.column_label_rating),
                freePosition, true, true, true, ""));

        freePosition++;

        columns.add(new ColumnSpec("comment",
                ColumnType.text,
                null,
                null,
                context.getString(R.string.column_label_comment),
                freePosition, true, true, true, ""));

        return columns.toArray(new ColumnSpec[columns.size()]);
    }

    @Override
    public String getTableName() {
        // The name depends on the app name string resource, so it follows whatever that resource
        // resolves to.
        return getContext().getString(R.string.app_name).toLowerCase() + "_base";
    }

    public ColumnDef[] buildBaseColumns() {
        ArrayList<ColumnSpec> columns = new ArrayList<>();
        Context context = getContext();
        int freePosition = 0;

        // _id and added_on take the two lowest int positions, so they sort before every other
        // column; both are hidden, not editable and not removable. Because added_on's type is
        // timestamp, buildCreateTableSql leaves its CURRENT_TIMESTAMP default unquoted.
        columns.add(new ColumnSpec("_id", ColumnType.integer, "PRIMARY KEY AUTOINCREMENT", null, context.getString(R.string.column_label_id), Integer.MIN_VALUE, false, false, false, ""));
        columns.add(new ColumnSpec("added_on", ColumnType.timestamp, null, "CURRENT_TIMESTAMP", context.getString(R.string.column_label_added_on), Integer.MIN_VALUE + 1, false, false, false, ""));
        // title sits at position 0 and is visible but neither editable nor removable; its NOT NULL
        // constraint requires a value in each row.
        columns.add(new ColumnSpec("title", ColumnType.text, "NOT NULL", null, context.getString(R.string.column_label_title), freePosition, true, false, false, ""));

        return columns.toArray(new ColumnSpec[columns.size()]);
    }

    public ColumnDef[] buildAllColumns() {
        ColumnSpec[] firstColumns = (ColumnSpec[]) buildBaseColumns();
        // Starting from Integer.MIN_VALUE lets any base position count; with the base columns here
        // the highest is 0, so the game columns start at 1.
        int highestPosition = Integer.MIN_VALUE;
        for (ColumnSpec column : firstColumns) {
            if (column.position > highestPosition) {
                highestPosition = column.position;
            }
        }
        int firstPosition = highestPosition + 1;
        ColumnSpec[] nextColumns = (ColumnSpec[]) buildGameColumns(firstPosition);

        // The base columns come first in the combined array, followed by the game columns.
        ColumnSpec[] columns = new ColumnSpec[firstColumns.length + nextColumns.length];
        System.arraycopy(firstColumns, 0, columns, 0, firstColumns.length);
        System.arraycopy(nextColumns, 0, columns, firstColumns.length, nextColumns.length);

        return columns;
    }
}
