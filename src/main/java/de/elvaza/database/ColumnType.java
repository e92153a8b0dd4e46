/*
 * Lists the value types a record column can take and, through toSqlType, maps each to the SQLite
 * type written into its column definition; bool and image have no SQL type of their own and are
 * stored as INTEGER and TEXT.
 */
package de.elvaza.database;

public enum ColumnType {
    text, integer, real, bool, timestamp, image;

    public static String toSqlType (ColumnType columnType) {
        String sqlType = null;
        switch (columnType) {
            case text:
                sqlType = "TEXT";
                break;
            case integer:
                sqlType = "INTEGER";
                break;
            case real:
                sqlType = "REAL";
                break;
            case bool:
                sqlType = "INTEGER";
                break;
            case timestamp:
                sqlType = "TIMESTAMP";
                break;
            case image:
                sqlType = "TEXT";
                break;
        }
        return sqlType;
    }
}
