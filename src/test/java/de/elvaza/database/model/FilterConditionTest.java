/*
 * Checks how FilterCondition rules select records and how a rule list is saved as text and
 * restored. rule looks its column up in the helper's column map and titles runs the rules through
 * queryRecords by title, so each expectation reads as the matching titles.
 */
package de.elvaza.database.model;

import static de.elvaza.AppUtils.buildTimestampTag;
import static de.elvaza.database.SqlOperator.*;
import static de.elvaza.ui.activity.ListActivityTest.add;
import static org.junit.Assert.*;

import android.database.Cursor;

import de.elvaza.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FilterConditionTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private FilterCondition rule(String column, SqlOperator operator, String value, boolean enabled) {
        return new FilterCondition((ColumnSpec) db.getColumnMap().get(column), operator, value, enabled);
    }

    private String titles(FilterCondition... rules) {
        Cursor cursor = db.queryRecords(new ArrayList<>(Arrays.asList(rules)), SortOrder.title_asc);
        String text = "";
        while (cursor.moveToNext()) text += cursor.getString(cursor.getColumnIndex("title")) + ";";
        cursor.close();
        return text;
    }

    @Test
    public void enabledRulesSelectTheMatchingRecords() {
        add("title", "Alpha", "genre", "Action", "rating", "10", "purchased_on", buildTimestampTag(2021, 10, 1));
        add("title", "Beta", "genre", "Puzzle", "rating", "2", "cover", "/b.png", "purchased_on", buildTimestampTag(2021, 2, 10));
        add("title", "Tom's", "rating", "3.5", "purchased_on", buildTimestampTag(2021, 3, 5));

        // CT matches inside Action, so like finds substrings regardless of case.
        assertEquals("Alpha;", titles(rule("genre", like, "CT", true)));
        // Ratings compare as numbers: 10 passes though the text 10 sorts before 3, and 3.5 passes.
        assertEquals("Alpha;Tom's;", titles(rule("rating", greaterThan, "3", true)));
        // Only Beta has a cover, so isNull keeps the others.
        assertEquals("Alpha;Tom's;", titles(rule("cover", isNull, null, true)));
        assertEquals("Tom's;", titles(rule("title", equals, "Tom's", true)));
        // Only Beta's purchase lies before the bound, so timestamps compare in date order.
        assertEquals("Beta;", titles(rule("purchased_on", lessThan, buildTimestampTag(2021, 3, 1), true)));
        // Enabled rules must all match, leaving Tom's; the disabled isNotNull on genre is ignored,
        // else Tom's, which has no genre, would drop out.
        assertEquals("Tom's;", titles(rule("rating", greaterThan, "3", true), rule("title", notEqual, "Alpha", true),
                rule("genre", isNotNull, null, false)));
        // Only disabled rules, like a null list, yield no where clause.
        assertNull(FilterCondition.buildWhereClause(new ArrayList<>(Arrays.asList(rule("title", like, "a", false)))));
        assertNull(FilterCondition.buildWhereClause(null));
        db.close();
    }

    @Test
    public void savedFormRestoresRulesForTheColumnsThatStillExist() {
        java.util.List<FilterCondition> rules = Arrays.asList(rule("genre", like, "Act", true), rule("cover", isNull, null, false));
        String saved = FilterCondition.serializeList(rules);
        // Rules are joined by #, fields by ;, flag first; a rule without a value ends at its
        // operator.
        assertEquals("true;genre;like;Act#false;cover;isNull", saved);
        ArrayList<FilterCondition> restored = FilterCondition.deserializeList(saved, db.getColumnMap());
        assertEquals(rules, restored);
        assertEquals(saved, FilterCondition.serializeList(restored));
        assertFalse(restored.contains(rule("genre", like, "Ac", true)));
        // #, ; and % inside a value must still round-trip to an equal rule.
        rules = Arrays.asList(rule("title", like, "C#; 100%", true));
        assertEquals(rules, FilterCondition.deserializeList(FilterCondition.serializeList(rules), db.getColumnMap()));

        // Keys removed from this map count as deleted columns when deserializing.
        HashMap columns = db.getColumnMap();
        columns.remove("cover");
        assertEquals("true;genre;like;Act", FilterCondition.serializeList(FilterCondition.deserializeList(saved, columns)));
        columns.remove("genre");
        // With no rule left, and for an empty string, the result is null, not an empty list.
        assertNull(FilterCondition.deserializeList(saved, columns));
        assertNull(FilterCondition.deserializeList("", db.getColumnMap()));
        db.close();
    }
}
