/*
 * Checks that adding columns to the record table and then removing one keep every other stored
 * value, and that the rebuilt table keeps its defaults. Rows are compared as pipe-joined text, so
 * any changed, lost or reordered value shows as a string mismatch. The removal is rechecked
 * through a fresh helper after closing the first.
 */
package de.elvaza.database;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.elvaza.database.model.ColumnSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

    /**
     * Columns that outlive genre's removal, snapshotted before and after it.
     */
    private static final String KEPT = "_id, added_on, title, platform, completed, rating, notes, cond";

    /**
     * Ordered by _id for a stable row order; a null cell appends the text null.
     */
    private static String rows(DatabaseHelper db, String columns) {
        StringBuilder rows = new StringBuilder();
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT " + columns + " FROM "
                + db.getSchema().getTableName() + " ORDER BY _id", null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows.append(cursor.getString(i)).append('|');
            }
            rows.append('\n');
        }
        cursor.close();
        return rows.toString();
    }

    private static void insert(SQLiteDatabase sql, String table, String title, String genre, String platform, String completed) {
        // Values are bound as parameters, so a null genre stays SQL NULL; rating is always 4.5.
        sql.execSQL("INSERT INTO " + table + " (title, genre, platform, completed, rating) VALUES (?, ?, ?, ?, 4.5)",
                new Object[] {title, genre, platform, completed});
    }

    @Test
    public void addingAndRemovingColumnsKeepsEveryOtherValue() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String table = db.getSchema().getTableName();
        SQLiteDatabase sql = db.getWritableDatabase();
        insert(sql, table, "Zelda", "RPG", "SNES", "1");
        insert(sql, table, "Mario", null, "NES", "0");
        String before = rows(db, "_id, added_on, title, genre, platform, completed, rating");

        // a field without default, and one whose default is given to existing records
        ColumnSpec notes = new ColumnSpec("notes", ColumnType.text, null, "", "Notes", 9, true, true, true, null);
        ColumnSpec cond = new ColumnSpec("cond", ColumnType.text, null, "Mario's pick", "Condition", 10, true, true, true, null);
        assertTrue(db.addColumn(notes, false));
        assertTrue(db.addColumn(cond, true));
        // A second add of the same column returns false.
        assertFalse(db.addColumn(cond, true));
        assertEquals(before, rows(db, "_id, added_on, title, genre, platform, completed, rating"));
        // notes has no default, so existing rows hold null; cond's default was written into both.
        assertEquals("null|Mario's pick|\nnull|Mario's pick|\n", rows(db, "notes, cond"));
        sql.execSQL("UPDATE " + table + " SET notes = 'boxed' WHERE title = 'Zelda'");
        String kept = rows(db, KEPT);

        assertTrue(db.removeColumn((ColumnSpec) db.getColumnMap().get("genre")));
        db.close();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getColumnMap().get("genre"));
        assertEquals(kept, rows(db, KEPT));
        Cursor all = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        // getColumnIndex gives -1 for a name the cursor lacks, so genre is gone from the rebuilt
        // table itself.
        assertEquals(12, all.getColumnCount());
        assertEquals(-1, all.getColumnIndex("genre"));
        all.close();

        // the rebuilt table keeps its defaults
        db.getWritableDatabase().execSQL("INSERT INTO " + table + " (title) VALUES ('Tetris')");
        // Tetris got only a title, so completed takes its default 0, stored as an integer, cond
        // its default and notes null.
        assertEquals("1|integer|Mario's pick|boxed|\n0|integer|Mario's pick|null|\n0|integer|Mario's pick|null|\n",
                rows(db, "completed, typeof(completed), cond, notes"));
        // Every row, old and new, keeps an added_on value of the form year-month-day
        // hour:minute:second.
        assertTrue(rows(db, "added_on").matches("(?s)(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|\n){3}"));
        db.close();
    }
}
