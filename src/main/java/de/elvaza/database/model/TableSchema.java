/*
 * Base for table definitions: it holds the Android Context that subclasses use to resolve labels
 * and table names, and turns ColumnDef arrays into SQLite table statements. Subclasses supply
 * getTableName, which buildDropTableSql uses. buildCreateTableSql instead takes the table name as
 * an argument.
 */
package de.elvaza.database.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import de.elvaza.database.ColumnDef;
import de.elvaza.database.ColumnType;

public abstract class TableSchema {
    private Context context;

    public TableSchema(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public abstract String getTableName();

    /**
     * Returns null when table is null; with null or empty columns it still yields "CREATE TABLE t
     * ()". Options are appended verbatim; a non-empty default is quoted as an SQL string, except a
     * timestamp's (CURRENT_TIMESTAMP).
     */
    public String buildCreateTableSql(String table, ColumnDef[] columns) {
        String columnSql = null;

        if (table != null) {
            StringBuilder sql = new StringBuilder();
            if (columns != null) {
                for (ColumnDef column : columns) {
                    // Checking the builder's content puts ", " only between column definitions.
                    if (!TextUtils.isEmpty(sql.toString())) {
                        sql.append(", ");
                    }
                    sql.append(column.name);
                    sql.append(" ");
                    sql.append(ColumnType.toSqlType(column.type));

                    if (column.constraint != null) {
                        sql.append(" ");
                        sql.append(column.constraint);
                    }

                    if (!TextUtils.isEmpty(column.defaultValue)) {
                        sql.append(" DEFAULT ");
                        // A bool column completed with default "0" becomes its name, its SQL type,
                        // then DEFAULT '0', while added_on keeps DEFAULT CURRENT_TIMESTAMP
                        // unquoted so the database evaluates it.
                        sql.append(column.type == ColumnType.timestamp ? column.defaultValue : DatabaseUtils.sqlEscapeString(column.defaultValue));
                    }
                }
            }
            columnSql = "CREATE TABLE " + table + " (" + sql.toString() + ")";
        }
        return columnSql;
    }

    public String buildDropTableSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }
}
