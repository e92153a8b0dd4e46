/*
 * Keeps two SQLite tables in step: a record table built from GameTableSchema and a metadata table
 * with one row per record column giving its name, type, default, label, position and display
 * flags. Column changes touch both tables: addColumn alters the record table and then inserts a
 * metadata row, while removeColumn deletes the metadata row and rebuilds the record table from
 * what remains. getRecord and newRecord consult the metadata map to keep only visible columns and
 * to wrap each value with its spec. The search and group queries hand back open Cursors for the
 * caller to close.
 */
package de.elvaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.database.model.ColumnWithValue;
import de.elvaza.database.model.FilterCondition;
import de.elvaza.database.model.GameTableSchema;
import de.elvaza.database.model.ImageRecord;
import de.elvaza.database.model.MetadataTableSchema;
import de.elvaza.database.model.ValueMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Record table schema; every record method takes its table name from here, and it supplies the
     * create and drop SQL and the built-in column list.
     */
    private GameTableSchema schema;
    /**
     * Metadata table schema, whose rows describe the record table's columns and are read back by
     * getColumnMap.
     */
    private MetadataTableSchema table;
    private final int version = 10;

    public DatabaseHelper(Context context) {
        // The file name is the app name string lowercased plus .db, so MyApp would give myapp.db;
        // onUpgrade runs only after the version argument here is raised above the one stored in an
        // existing file.
        super(context, context.getString(R.string.app_name).toLowerCase() + ".db", null, 1);
        schema = new GameTableSchema(context);
        table = new MetadataTableSchema(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates both tables and gives each built-in column a metadata row; SQLiteOpenHelper
        // calls this when the database file is first created.
        createTable(db, getSchema().buildAllColumns());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables and rebuilds them from the built-in definitions, so every record and
        // every column added through addColumn is lost on upgrade.
        db.execSQL(getSchema().buildDropTableSql());
        db.execSQL(table.buildDropTableSql());
        onCreate(db);
    }
    
    public boolean addColumn(ColumnSpec column, boolean setDefault) {
        // do not insert duplicate columns
        if (getColumnMap().keySet().contains(column.name)) {
            return false;
        } else {
            // A bool column without a default would read as null for existing rows, so those get
            // the false flag; the chosen default is kept for new records.
            String tableDefault = column.defaultValue;
            if (column.type == ColumnType.bool && !setDefault) {
                tableDefault = BoolFlags.toDbFlag(false);
                setDefault = true;
            }

            // execute statement to add the new column
            SQLiteDatabase db = getReadableDatabase();
            String defaultClause = "";
            // DEFAULT is written only when a default is wanted and non-empty; sqlEscapeString
            // quotes it and doubles inner quotes, so O'Neil becomes 'O''Neil'.
            if (setDefault && !TextUtils.isEmpty(tableDefault)) {
                defaultClause = " DEFAULT " + DatabaseUtils.sqlEscapeString(tableDefault);
            }
            try {
                // The column name and SQL type are spliced in unquoted, so the name must be a
                // plain identifier; a failing ALTER returns false before any metadata row is
                // written.
                db.execSQL("ALTER TABLE " + getSchema().getTableName() + " ADD COLUMN "
                        + column.name + " " + ColumnType.toSqlType(column.type) + defaultClause, new String[] {});
            } catch (SQLException e) {
                return false;
            }

            // insert metadata for the new column
            return insertColumnValues(db, column);
        }
    }

    protected boolean insertColumnValues(SQLiteDatabase db, ColumnSpec column) {
        // SQLiteDatabase.insert returns -1 on failure, so true means a metadata row id was
        // assigned; a null db or column yields false without touching the database.
        return (db != null && column != null && db.insert(getTable().getTableName(), null, columnToValues(column)) > -1L);
    }

    protected boolean deleteColumn(ColumnSpec column) {
        boolean result = false;
        if (column != null) {
            // delete returns the number of rows removed, which is zero or more, so any non-null
            // column gives true, also when no metadata row had its name.
            result = (getReadableDatabase().delete(getTable().getTableName(), MetadataTableSchema.nameColumn
                    + " = ?", new String[] {column.name}) > -1);
        }
        return result;
    }

    public int updateRecord(long id, ValueMap values) {
        int updatedRows = 0;
        if (values != null) {
            // Rows are matched on _id; the result counts changed rows and is 0 when values is null
            // or no record has that id.
            updatedRows = getReadableDatabase().update(getSchema().getTableName(), toValues(values), "_id = ?", new String[] {Long.toString(id)});
        }
        return updatedRows;
    }

    public long insertRecord(ValueMap values) {
        long insertedId = -1L;
        if (values != null) {
            // Yields the new row id, or -1 when values is null or SQLite rejects the row.
            insertedId = getReadableDatabase().insert(getSchema().getTableName(), null, toValues(values));
        }
        return insertedId;
    }

    private ContentValues toValues(ValueMap values) {
        ContentValues contentValues = new ContentValues();
        if (values != null) {
            for (ColumnWithValue columnWithValue : values.toSortedArray()) {
                // Each value is stored as its trimmed string and blank text becomes SQL NULL, so "
                // 42 " is written as 42 and "   " as NULL.
                contentValues.put(columnWithValue.name, (columnWithValue.value == null
                        || "".equals(columnWithValue.value.toString().trim()) ? null : columnWithValue.value.toString().trim()));
            }
        }
        return contentValues;
    }

    private ContentValues columnToValues(ColumnSpec column) {
        ContentValues contentValues = new ContentValues();
        if (column != null) {
            contentValues.put(MetadataTableSchema.nameColumn, column.name);
            // The type is stored under its enum constant name, which getColumnMap parses back with
            // valueOf, so renaming a ColumnType constant makes existing metadata rows unreadable.
            contentValues.put(MetadataTableSchema.typeColumn, column.type.toString());
            contentValues.put(MetadataTableSchema.optionsColumn, column.constraint);
            contentValues.put(MetadataTableSchema.defaultValueColumn, column.defaultValue);
            contentValues.put(MetadataTableSchema.labelColumn, column.label);
            contentValues.put(MetadataTableSchema.positionColumn, column.position);
            // The three flags are bound as 1 or 0, which getColumnMap turns back into booleans
            // with getInt > 0.
            contentValues.put(MetadataTableSchema.visibleColumn, column.visible);
            contentValues.put(MetadataTableSchema.editableColumn, column.editable);
            contentValues.put(MetadataTableSchema.removableColumn, column.removable);
            contentValues.put(MetadataTableSchema.propertiesColumn, column.properties);
        }
        return contentValues;
    }

    public boolean updateColumn(ColumnSpec column) {
        // The column's name is the lookup key, so column must not be null; the result is true only
        // when a metadata row changed.
        return (getReadableDatabase().update(getTable().getTableName(), columnToValues(column), MetadataTableSchema.nameColumn + " = ?", new String[] {column.name}) > 0);
    }

    public void createTable(SQLiteDatabase db, ColumnDef[] columns) {
        // The record table takes the given definitions, while the metadata table always takes its
        // own fixed column list.
        db.execSQL(getSchema().buildCreateTableSql(getSchema().getTableName(), columns));
        db.execSQL(getTable().buildCreateTableSql(getTable().getTableName(), table.buildColumns()));
        // The array must be a ColumnSpec[] at runtime or the cast throws ClassCastException; every
        // column, visible or not, gets a metadata row, and a failed insert is not reported.
        for (ColumnSpec columnSpec : (ColumnSpec[]) columns) {
            insertColumnValues(db, columnSpec);
        }
    }

    public int deleteRecord(long id) {
        // Returns the number of records removed, 0 when none has that id.
        return getReadableDatabase().delete(getSchema().getTableName(), "_id = ?", new String[] {Long.toString(id)});
    }

    public int count() {
        // COUNT(*) always yields exactly one row, so the parsed text is a whole number.
        return Integer.parseInt(DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM "
                + getSchema().getTableName(), null));
    }

    /**
     * Builds a fresh name-to-ColumnSpec map from every metadata row on each call; an SQLException,
     * such as a missing metadata table, leaves the map empty or holding the rows read so far.
     */
    public HashMap getColumnMap() {
        HashMap map = new HashMap();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(getTable().getTableName(), null, null, null,
                    null, null, null);
            if (cursor.moveToFirst()) {
                int nameColumnIndex = cursor.getColumnIndex(MetadataTableSchema.nameColumn);
                int typeColumnIndex = cursor.getColumnIndex(MetadataTableSchema.typeColumn);
                int optionsColumnIndex = cursor.getColumnIndex(MetadataTableSchema.optionsColumn);
                int defaultValueColumnIndex = cursor.getColumnIndex(MetadataTableSchema.defaultValueColumn);
                int labelColumnIndex = cursor.getColumnIndex(MetadataTableSchema.labelColumn);
                int positionColumnIndex = cursor.getColumnIndex(MetadataTableSchema.positionColumn);
                int visibleColumnIndex = cursor.getColumnIndex(MetadataTableSchema.visibleColumn);
                int editableColumnIndex = cursor.getColumnIndex(MetadataTableSchema.editableColumn);
                int removableColumnIndex = cursor.getColumnIndex(MetadataTableSchema.removableColumn);
                int propertiesColumnIndex = cursor.getColumnIndex(MetadataTableSchema.propertiesColumn);
                do {
                    // The stored type text must match a ColumnType constant name exactly;
                    // otherwise valueOf throws IllegalArgumentException, which the SQLException
                    // handler does not catch.
                    ColumnSpec column = new ColumnSpec(cursor.getString(nameColumnIndex),
                            ColumnType.valueOf(cursor.getString(typeColumnIndex)),
                            cursor.getString(optionsColumnIndex),
                            cursor.getString(defaultValueColumnIndex),
                            cursor.getString(labelColumnIndex), cursor.getInt(positionColumnIndex),
                            cursor.getInt(visibleColumnIndex) > 0,
                            cursor.getInt(editableColumnIndex) > 0,
                            cursor.getInt(removableColumnIndex) > 0,
                            cursor.getString(propertiesColumnIndex));
                    // Entries are keyed by name, so a later row with the same name replaces an
                    // earlier one; HashMap order is unspecified, so callers needing display order
                    // must sort by position.
                    map.put(cursor.getString(nameColumnIndex), column);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // ignore if table doesn't exist
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public ColumnSpec newColumn() {
        // The name is cstm plus 14 digits of local time to the second, so two calls within one
        // second give the same name, which addColumn then rejects as a duplicate.
        String newColumnName = "cstm" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Placed after the highest stored position, so a maximum of 7 gives 8.
        int sortOrder = maxColumnOrder() + 1;
        // The type starts null and must be set before the spec reaches columnToValues, which calls
        // type.toString().
        return new ColumnSpec(newColumnName, null, null, null, null, sortOrder, true, true, true, null);
    }

    private int maxColumnOrder() {
        return Integer.parseInt(DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MAX("
                + MetadataTableSchema.positionColumn + ") FROM " + getTable().getTableName(), null));
    }

    public ValueMap newRecord() {
        ValueMap values = new ValueMap();
        for (Object object : getColumnMap().values()) {
            ColumnSpec column = (ColumnSpec) object;
            if (column.visible) {
                // One entry per visible column, pre-filled with its default; a timestamp column
                // whose default is the text CURRENT_TIMESTAMP gets the current time formatted by
                // AppUtils instead of that literal text.
                values.putValue(column.name, new ColumnWithValue(column, (column.type == ColumnType.timestamp
                        && "CURRENT_TIMESTAMP".equals(column.defaultValue) ? AppUtils.formatDateTime(new Date())
                        : column.defaultValue)));
            }
        }
        return values;
    }

    public ValueMap getRecord(long id) {
        ValueMap map = null;
        Cursor cursor = null;
        // Fetched first so each result column can be matched to its metadata by name.
        HashMap columnMap = getColumnMap();
        try {
            cursor = getReadableDatabase().query(getSchema().getTableName(), null, "_id = ?",
                    new String[] {Long.toString(id)}, null, null, null);
            // The map stays null when no row has the id or the query fails, and is empty but
            // non-null when the row exists with no kept values.
            if (cursor.moveToFirst()) {
                map = new ValueMap();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    ColumnSpec column = (ColumnSpec) columnMap.get(cursor.getColumnName(i));
                    // Only visible columns with metadata and a non-NULL, non-empty value enter the
                    // map.
                    if (column != null && column.visible && !cursor.isNull(i) && !"".equals(cursor.getString(i))) {
                        map.putValue(column.name, new ColumnWithValue(column, cursor.getString(i)));
                    }
                }
            }
        } catch (SQLException e) {
            // ignore if table doesn't exist
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public String getFirstImageColumn() {
        String columnName = null;
        Cursor cursor = null;
        try {
            // Selects the image-typed metadata row with the lowest position, limited to one; null
            // when no image column exists.
            cursor = getReadableDatabase().query(getTable().getTableName(),
                    new String[] {MetadataTableSchema.nameColumn}, MetadataTableSchema.typeColumn + " = ?",
                    new String[] {ColumnType.image.toString()}, null, null,
                    MetadataTableSchema.positionColumn, "1");
            if (cursor.moveToFirst()) {
                columnName = cursor.getString(0);
            }
        } catch (SQLException e) {
            // ignore if table doesn't exist
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnName;
    }

    public String[] getImageColumns() {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(getTable().getTableName(),
                    new String[] {MetadataTableSchema.nameColumn}, MetadataTableSchema.typeColumn + " = ?",
                    new String[] {ColumnType.image.toString()}, null, null,
                    MetadataTableSchema.positionColumn);
            ArrayList result = new ArrayList();
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
                // The array is built only when at least one image column exists, so callers get
                // null rather than an empty array; names come in position order.
                columnNames = (String[]) result.toArray(new String[0]);
            }
        } catch (SQLException e) {
            // ignore if table doesn't exist
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnNames;
    }

    public Cursor searchRecords(ArrayList allowedFilters, String query, SortOrder sortOrder) {
        String whereClause = FilterCondition.buildWhereClause(allowedFilters);
        // The search text is matched as a substring of title, so "ab" finds "Crab"; any % or _
        // inside it still act as LIKE wildcards, and filter conditions are joined on with AND.
        String extraClause = whereClause == null ? "" : " AND " + whereClause;
        return getReadableDatabase().query(getSchema().getTableName(), null,
                "title LIKE ? " + extraClause,
                new String[] {"%" + query + "%"}, null, null, (sortOrder != null
                        ? SortOrder.toOrderClause(sortOrder)
                        : SortOrder.toOrderClause(SortOrder.title_asc)));
    }

    public Cursor queryRecords(ArrayList allowedFilters, SortOrder sortOrder) {
        String whereClause = FilterCondition.buildWhereClause(allowedFilters);
        // A null where clause from buildWhereClause selects every record; a null sort order falls
        // back to case-insensitive title ascending.
        return getReadableDatabase().query(getSchema().getTableName(), null, whereClause,
                    null, null, null, (sortOrder != null
                            ? SortOrder.toOrderClause(sortOrder)
                            : SortOrder.toOrderClause(SortOrder.title_asc)));
    }

    /**
     * Returns one row per distinct value of the column, NULL forming its own group, with its
     * record count and its share of all records; _id comes from some row of each group.
     */
    public Cursor queryGroupCounts(String columnName) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT _id");
        query.append(", " + columnName + " AS value");
        query.append(", COUNT(*) AS groupcount");
        // Both counts are cast to REAL so the division is not integer division: 3 of 8 records
        // gives 0.375 × 100 = 37.5, where integers would give 0.
        query.append(", ROUND((CAST(COUNT(*) AS REAL) / CAST((SELECT COUNT(*) FROM ");
        query.append(getSchema().getTableName());
        query.append(") AS REAL) * 100), 2) AS percentage");
        query.append(" FROM ");
        query.append(getSchema().getTableName());
        query.append(" GROUP BY " + columnName);
        query.append(" ORDER BY IFNULL(groupcount, '') DESC");
        return getReadableDatabase().rawQuery(query.toString(), new String[] {});
    }

    public long getRandomId() {
        // ORDER BY RANDOM() sorts the whole table to pick one id; on an empty table longForQuery
        // throws SQLiteDoneException.
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT _id FROM "
                + getSchema().getTableName() + " ORDER BY RANDOM() LIMIT 1", null);
    }

    public long getLatestId() {
        // Returns the highest _id, with the same SQLiteDoneException on an empty table.
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT _id FROM "
                + getSchema().getTableName() + " ORDER BY _id DESC LIMIT 1", null);
    }
    
    public long getDatabaseSize() {
        long pageSize = getReadableDatabase().getPageSize();
        long pageCount = DatabaseUtils.longForQuery(getReadableDatabase(), "PRAGMA page_count;", null);
        // Size in bytes is page size times page count, so 4096-byte pages × 25 pages give 102400;
        // freed pages still count.
        return pageSize * pageCount;
    }

    public String getMaxAddedOn() {
        // MAX over an empty table is a single NULL, so this and getMinAddedOn return null rather
        // than throwing.
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MAX(added_on) FROM "
                + getSchema().getTableName(), null);
    }

    public String getMinAddedOn() {
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MIN(added_on) FROM "
                + getSchema().getTableName(), null);
    }
	
	/**
	 * The record table is rebuilt instead of altered: the metadata row goes first, then the
	 * remaining metadata defines a temporary table, shared columns are copied over, the old table
	 * is dropped and the copy renamed.
	 */
	public boolean removeColumn(ColumnSpec column) {
		boolean result = false;
		if (column != null) {
			if (deleteColumn(column)) {
				// Read after the delete, so the metadata already lacks the column; the name check
				// below excludes it again.
				HashMap columns = getColumnMap();
				ArrayList defs = new ArrayList();
				ArrayList names = new ArrayList();
				for (Object obj : columns.values()) {
					ColumnSpec colSpec = (ColumnSpec) obj;
					if (!colSpec.name.equals(column.name)) {
						defs.add(colSpec);
						names.add(colSpec.name);
					}
				}
				SQLiteDatabase db = getReadableDatabase();
				try {
					String tmpTableName = getSchema().getTableName() + "_tmp";
					// The same comma-joined names serve as insert and select lists, so each value
					// lands in the column of the same name and the removed column's data is left
					// behind.
					String newTableCols = TextUtils.join(",", names.toArray(new String[] {}));
					// The transaction covers only the rebuild; the metadata delete above has
					// already happened and is not undone by a rollback.
					db.beginTransaction();
					db.execSQL(getSchema().buildCreateTableSql(tmpTableName, (ColumnDef[])defs.toArray(new ColumnDef[] {})));
					db.execSQL("INSERT INTO "+tmpTableName+"("+newTableCols+") select "+newTableCols+" FROM "+getSchema().getTableName());			
					db.execSQL(getSchema().buildDropTableSql());
					db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + getSchema().getTableName());
					db.setTransactionSuccessful();
					result = true;
				} catch (SQLException e) {
					
				} finally {
					// endTransaction commits only if setTransactionSuccessful ran; after an
					// SQLException every rebuild step rolls back and result stays false.
					db.endTransaction();
				}
			}
		}
		return result;
	}
	
	public String[] getRecentDistinctValues(String column) {
		String[] recentValues = null;
		Cursor cursor = null;
		if (column != null) {
            try {
				// Groups by value and ranks each by its latest added_on, returning up to 10
				// distinct non-blank values newest first, trimmed; null when none exist or the
				// column is missing.
				cursor = getReadableDatabase().rawQuery("SELECT " + column + ", MAX(added_on"
								+ ") AS addmax FROM " + getSchema().getTableName() + " WHERE " + column + " IS NOT NULL" + " AND TRIM("
								+ column + ") != '' GROUP BY " + column + " ORDER BY addmax DESC LIMIT 10", new String[] {});
				if (cursor.moveToFirst()) {
		            ArrayList result = new ArrayList();
		            do {
		                result.add(cursor.getString(0).trim());
		            } while (cursor.moveToNext());
		            recentValues = (String[]) result.toArray(new String[] {});
                }
            } catch (SQLException e) {
                // ignore if column doesn't exist
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
		}
	    return recentValues;
	}
	
	public ImageRecord[] getImageRecords(String[] columns) {
		ImageRecord[] result = null;
	    if (columns != null && columns.length > 0) {
	        // The names are copied into an ArrayList because the list from Arrays.asList has a
	        // fixed size and cannot take _id and title.
	        ArrayList cols = new ArrayList(Arrays.asList(columns));
	        cols.add("_id");
	        cols.add("title");
	        Cursor cursor = null;
	        try {
	            cursor = getReadableDatabase().query(getSchema().getTableName(),
	                    (String[]) cols.toArray(new String[] {}), null, null, null, null, null);
	            if (cursor.moveToFirst()) {
	                ArrayList list = new ArrayList();
	                do {
	                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
	                    String title = cursor.getString(cursor.getColumnIndex("title"));
	                    for (String column : columns) {
	                        String value = cursor.getString(cursor.getColumnIndex(column));
	                        if (!TextUtils.isEmpty(value)) {
	                            // Each non-empty image cell becomes its own ImageRecord, so a
	                            // record with two filled image columns yields two entries; result
	                            // stays null when the table has no rows.
	                            list.add(new ImageRecord(value, id, title));
	                        }
	                    }
	                } while (cursor.moveToNext());
	                result = (ImageRecord[]) list.toArray(new ImageRecord[] {});
	            }
	        } catch (SQLException e) {
				// ignore if any column doesn't exist
			} finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
	    return result;
	}

    public GameTableSchema getSchema() {
        return schema;
    }

    public boolean hasRecord(long id) {
        // The id is a long, so concatenating it directly yields a valid numeric comparison.
        return Integer.parseInt(DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM "
                + getSchema().getTableName() + " WHERE _id = " + id, null)) > 0;
    }

    public MetadataTableSchema getTable() {
        return table;
    }
}
