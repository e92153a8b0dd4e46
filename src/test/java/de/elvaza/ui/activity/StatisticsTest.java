/*
 * Tests the Statistics screen opened from Main's statistics button. It checks the info table (game
 * count, database size, image space, oldest and latest entry), the list of fields, and the
 * per-field statistic screen with value counts and percentages. add writes rows straight into the
 * table so their timestamps are fixed. texts flattens a view tree into text joined by pipes, so
 * whole screens compare as one string. startFromMain and fieldStatistic follow each started intent
 * into the next activity and idle the main looper before it is read.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Raw SQL lets added_on be set to fixed timestamps, and a null genre is stored as NULL. Each
     * call opens its own helper and closes it.
     */
    private void add(String title, String genre, String completed, String addedOn) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.getWritableDatabase().execSQL("INSERT INTO " + db.getSchema().getTableName()
                + " (title, genre, completed, added_on) VALUES (?, ?, ?, ?)", new Object[] {title, genre, completed, addedOn});
        db.close();
    }

    /** The texts below view, joined by "|". */
    private static String texts(View view) {
        // Walks the tree depth-first in child order: a TextView yields its text plus "|", and
        // other views that are not groups yield nothing. For example, a row holding "RPG" and "2"
        // gives "RPG|2|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private Statistics startFromMain() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("de.elvaza");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its label text, and the first match is clicked.
        main.getWindow().getDecorView().findViewsWithText(buttons, main.getString(R.string.main_button_statistics),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Statistics statistics = Robolectric.buildActivity(Statistics.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling runs work queued on the main looper during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return statistics;
    }

    /** Taps a field and returns the texts of the field statistic it opens. */
    private static String fieldStatistic(Statistics statistics, int position) {
        ListView list = statistics.getListView();
        // Clicks the visible child at that position with the adapter's id for it, as a tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Activity field = Robolectric.buildActivity(FieldStatistic.class,
                shadowOf(statistics).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(field.findViewById(R.id.field_statistic_label)) + texts(field.findViewById(R.id.field_statistic_header))
                + texts(field.findViewById(android.R.id.list));
    }

    @Test
    public void tableFieldsAndFieldStatistic() {
        add("Zelda", "RPG", "1", "2020-01-02 10:00:00");
        add("Mario", "Jump", "0", "2021-05-06 11:00:00");
        add("Metroid", "RPG", "0", "2022-07-08 12:00:00");
        add("Tetris", null, "0", "2019-03-04 09:00:00");
        Statistics statistics = startFromMain();

        String table = texts(statistics.findViewById(R.id.statistics_infotable));
        // The database size is divided by 1024 in integer arithmetic, so 20480 bytes shows as 20
        // KB. Oldest and latest follow added_on, giving Tetris from 2019 and Metroid from 2022.
        assertEquals("Games in total:|4|Database size:|" + new DatabaseHelper(context).getDatabaseSize() / 1024
                + " KB|Space used by images:|0 MB|Oldest entry:|2019-03-04 09:00:00|Latest entry:|2022-07-08 12:00:00|", table);
        ListView list = statistics.getListView();
        StringBuilder fields = new StringBuilder();
        // Position 0 is a header row, so the fields start at 1, and clicking the header below
        // starts nothing.
        for (int i = 1; i < list.getCount(); i++) {
            fields.append(texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("Title|Genre|Platform|Edition|Purchased on|Completed|Rating|Comment|", fields.toString());

        list.performItemClick(list.getChildAt(0), 0, -1);
        assertNull(shadowOf(statistics).getNextStartedActivity());

        // Position 2 is Genre, after the header at 0 and Title at 1.
        String genre = fieldStatistic(statistics, 2);
        // The first 35 characters cover the label, the column headers and the top row, where RPG
        // holds 2 of 4 games, or 50 percent. Jump and the null genre, shown as "(empty)", hold 1
        // each, or 25 percent, in an order that is not checked.
        assertEquals("Genre|Value|Count|Percent|RPG|2|50|", genre.substring(0, 35));
        assertTrue(genre, genre.contains("|Jump|1|25|") && genre.contains("|(empty)|1|25|"));
    }

    @Test
    public void emptyCollectionThenYesNoSharesAndImageSpace() throws Exception {
        // The size is measured before the screen opens, for the same integer KB form.
        String size = new DatabaseHelper(context).getDatabaseSize() / 1024 + " KB";
        Statistics empty = startFromMain();
        // With no games, the oldest and latest entries contribute no value text, so their labels
        // follow each other directly.
        assertEquals("Games in total:|0|Database size:|" + size + "|Space used by images:|0 MB|Oldest entry:|Latest entry:|",
                texts(empty.findViewById(R.id.statistics_infotable)));

        add("Zelda", "RPG", "1", "2020-01-02 10:00:00");
        add("Mario", "Jump", "0", "2021-05-06 11:00:00");
        add("Metroid", "RPG", "0", "2022-07-08 12:00:00");
        // The image sits in a cover subfolder of the app's private images directory, which the
        // image space figure includes.
        File folder = new File(context.getDir("images", Context.MODE_PRIVATE), "cover");
        folder.mkdir();
        // 2 MiB plus 100 bytes must still read as 2 MB.
        Files.write(new File(folder, "zelda.png").toPath(), new byte[2 * 1024 * 1024 + 100]);
        Statistics statistics = startFromMain();
        String table = texts(statistics.findViewById(R.id.statistics_infotable));
        assertTrue(table, table.contains("|Space used by images:|2 MB|"));
        // Position 6 is Completed. "0" shows as No with 2 of 3, or 66.67 percent, and "1" as Yes
        // with 1 of 3, or 33.33 percent, with two decimals.
        assertEquals("Completed|Value|Count|Percent|No|2|66.67|Yes|1|33.33|", fieldStatistic(statistics, 6));
    }
}
