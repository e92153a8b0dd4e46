/*
 * Checks the schema a fresh database gets: records take defaults for completed and added_on and
 * require a title, and the metadata table rejects a duplicate column name and fills its three
 * flags with 1. Inserts go straight through SQLiteDatabase, so only the table definitions supply
 * these values.
 */
package de.elvaza.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import de.elvaza.database.model.MetadataTableSchema;
import de.elvaza.database.model.ValueMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void newDatabaseGivesRecordsAndMetadataTheirDefaults() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues onlyTitle = new ContentValues();
        onlyTitle.put("title", "Alpha");
        SQLiteDatabase sql = db.getWritableDatabase();
        long first = sql.insert(db.getSchema().getTableName(), null, onlyTitle);
        long second = sql.insert(db.getSchema().getTableName(), null, onlyTitle);
        // Consecutive ids show the row id grows by one per insert.
        assertEquals(first + 1, second);

        ValueMap record = db.getRecord(first);
        assertEquals("Alpha", record.getValue("title"));
        // Only title was given, so completed comes from the table default, read back as the text
        // 0.
        assertEquals("0", record.getValue("completed"));
        Cursor added = sql.rawQuery("SELECT added_on FROM " + db.getSchema().getTableName(), null);
        added.moveToFirst();
        assertNotNull(added.getString(0));
        added.close();

        // title is NOT NULL
        assertEquals(-1L, sql.insert(db.getSchema().getTableName(), null, new ContentValues()));

        // metadata: names are unique, flags default to 1
        ContentValues column = new ContentValues();
        column.put(MetadataTableSchema.nameColumn, "extra");
        column.put(MetadataTableSchema.typeColumn, "text");
        column.put(MetadataTableSchema.labelColumn, "Extra");
        assertTrue(sql.insert(db.getTable().getTableName(), null, column) > 0);
        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, so this
        // second insert with the same name shows names are unique.
        assertEquals(-1L, sql.insert(db.getTable().getTableName(), null, column));
        Cursor cursor = sql.query(db.getTable().getTableName(), new String[] {MetadataTableSchema.visibleColumn,
                MetadataTableSchema.editableColumn, MetadataTableSchema.removableColumn},
                MetadataTableSchema.nameColumn + " = ?", new String[] {"extra"}, null, null, null);
        cursor.moveToFirst();
        // Joined as text so one assertion covers all three flags, none of which the insert set.
        assertEquals("1,1,1", cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2));
        cursor.close();
        db.close();
    }
}
