/*
 * Checks the record order from queryRecords and searchRecords for each SortOrder and for none,
 * with four records whose title order and date order differ.
 */
package de.elvaza.database;

import static de.elvaza.ui.activity.ListActivityTest.add;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    /**
     * Joins every title with a trailing semicolon and closes the cursor.
     */
    private static String titles(Cursor cursor) {
        String text = "";
        while (cursor.moveToNext()) text += cursor.getString(cursor.getColumnIndex("title")) + ";";
        cursor.close();
        return text;
    }

    @Test
    public void recordsSortByTitleIgnoringCaseOrByDateAdded() {
        add("title", "beta", "added_on", "2020-01-02 10:00:00");
        add("title", "Alpha", "added_on", "2020-01-03 10:00:00");
        add("title", "Gamma", "added_on", "2019-12-31 10:00:00");
        add("title", "Dot", "added_on", "2020-01-01 10:00:00");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

        // Lowercase beta sorts between Alpha and Dot, so title order ignores case.
        assertEquals("Alpha;beta;Dot;Gamma;", titles(db.queryRecords(null, SortOrder.title_asc)));
        assertEquals("Gamma;Dot;beta;Alpha;", titles(db.queryRecords(null, SortOrder.title_desc)));
        assertEquals("Gamma;Dot;beta;Alpha;", titles(db.queryRecords(null, SortOrder.added_on_asc)));
        assertEquals("Alpha;beta;Dot;Gamma;", titles(db.queryRecords(null, SortOrder.added_on_desc)));
        // A null order sorts like title_asc.
        assertEquals("Alpha;beta;Dot;Gamma;", titles(db.queryRecords(null, null)));
        // Dot holds no a, so the search drops it; the rest keep date order.
        assertEquals("Gamma;beta;Alpha;", titles(db.searchRecords(null, "a", SortOrder.added_on_asc)));
        // Upper-case A finds the same three titles.
        assertEquals("Alpha;beta;Gamma;", titles(db.searchRecords(null, "A", null)));
        db.close();
    }
}
