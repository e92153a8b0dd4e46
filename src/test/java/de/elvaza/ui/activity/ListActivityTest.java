/*
 * Robolectric tests for the List screen, which is reached through the list button on Main. add
 * inserts records, idle waits for the list's background search, laidOut gives the ListView a size
 * so its rows exist, and shown turns the visible rows into a string. The tests cover searching,
 * clearing, reordering, opening a record, deleting through the context menu, and filters saved in
 * the preferences that the options menu turns on and off.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.*;

import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * The arguments alternate between a column name and its value, and each value is stored with
     * that column's spec; the new record's id is returned.
     */
    public static long add(String... nameValues) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ValueMap record = db.newRecord();
        for (int i = 0; i < nameValues.length; i += 2) {
            record.putValue(nameValues[i], new ColumnWithValue((ColumnSpec) db.getColumnMap().get(nameValues[i]), nameValues[i + 1]));
        }
        long id = db.insertRecord(record);
        db.close();
        return id;
    }

    static View byText(Activity activity, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view that shows the string, and fails with an exception if none does.
        return found.get(0);
    }

    /**
     * Waits about half a second in total: each of the 50 rounds runs the posted main-looper work
     * and then sleeps 10 ms.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) { // the search runs on another thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static ListView laidOut(ListActivity activity) {
        ListView lv = activity.getListView();
        int exactly = View.MeasureSpec.EXACTLY;
        // A ListView creates its row children only during layout, so it is given an exact 480 by
        // 800 size and laid out before rows are read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(800, exactly));
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    static void contextMenu(ListActivity activity, int row, int item) throws InterruptedException {
        laidOut(activity).showContextMenuForChild(activity.getListView().getChildAt(row));
        // The context menu appears as an alert dialog; item 0 shows the record and item 1 deletes
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Row titles ("*": thumbnail loaded), then the info line. */
    static String shown(List list) {
        ListView lv = laidOut(list);
        String text = "";
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            ImageView image = row.findViewById(R.id.list_row_image);
            text += ((TextView) row.findViewById(R.id.list_row_title)).getText()
                    + (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_menu_gallery ? ", " : "*, ");
        }
        return text + ((TextView) list.findViewById(R.id.list_info)).getText();
    }

    static Intent fromMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.elvaza");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        byText(main, R.string.main_button_list).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static List startList() throws InterruptedException {
        List list = Robolectric.buildActivity(List.class, fromMain()).setup().get();
        idle();
        return list;
    }

    private static void answerDelete(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listSearchesSortsOpensAndDeletesRecords() throws Exception {
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // Writes a real 40 by 60 PNG so Beta has a cover that can be loaded.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long beta = add("title", "Beta", "cover", png.getPath());
        add("title", "alpha");
        long gamma = add("title", "Gamma", "cover", "/missing.png");

        List list = startList();
        // The default order ignores case, so "alpha" comes before "Beta".
        assertEquals("alpha, Beta*, Gamma, 3 games", shown(list));
        EditText search = list.findViewById(R.id.list_search);
        // The search matches part of the title, so "amm" leaves only Gamma.
        search.setText("amm");
        idle();
        assertEquals("Gamma, 1 games", shown(list));
        byText(list, R.string.button_clear).performClick();
        idle();
        assertEquals("alpha, Beta*, Gamma, 3 games", shown(list));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.list_order));
        // Item 1 of the order dialog sorts the titles in descending order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Gamma, Beta*, alpha, 3 games", shown(list));

        ListView lv = laidOut(list);
        // Tapping a row opens the record whose id is passed in the ID extra, here Gamma in row 0.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        assertEquals(gamma, shadowOf(list).getNextStartedActivity().getLongExtra("ID", 0));
        contextMenu(list, 1, 0);
        Intent show = shadowOf(list).getNextStartedActivity();
        // Row 1 is Beta in the descending order, and the first context-menu item opens Detail for
        // it.
        assertEquals(Detail.class.getName() + beta, show.getComponent().getClassName() + show.getLongExtra("ID", 0));

        contextMenu(list, 1, 1);
        assertEquals(list.getString(R.string.list_alert_delete_record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answerDelete(AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.list_record_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma, alpha, 2 games", shown(list));
        // A new List screen starts in descending order, so the chosen order is saved.
        assertEquals("Gamma, alpha, 2 games", shown(startList())); // the order stays
    }

    @Test
    public void deleteConfirmationDeletesTheRecordItWasAskedFor() throws Exception {
        add("title", "Alpha");
        add("title", "Beta");
        List list = startList();
        contextMenu(list, 0, 1);
        // Saying no keeps both records, and the later yes must delete row 1 (Beta), not the row
        // asked about first.
        answerDelete(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Alpha, Beta, 2 games", shown(list));
        contextMenu(list, 1, 1);
        answerDelete(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Alpha, 1 games", shown(list));
    }

    /**
     * Returns "activate-all visible, deactivate-all visible" as two booleans.
     */
    private static String visible(List list, Menu menu) {
        list.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.list_filter_activate_all).isVisible() + " " + menu.findItem(R.id.list_filter_deactivate_all).isVisible();
    }

    @Test
    public void savedFiltersNarrowTheListAndTheMenuSwitchesThem() throws Exception {
        add("title", "Beta", "genre", "Puzzle");
        add("title", "Alpha", "genre", "Action");
        Intent toList = fromMain();
        SharedPreferences preferences = AppUtils.getDefaultPreferences(RuntimeEnvironment.getApplication());
        // Filters are separated by "#" and written as active;column;operator;value. Only the first
        // one is active, and "like uzz" keeps Puzzle, which is Beta. The invalid list order
        // "nonsense" must not stop the screen from starting.
        preferences.edit().putString("prefkey_saved_filters", "true;genre;like;uzz#false;title;equals;Alpha")
                .putString("prefkey_saved_listorder", "nonsense").commit();
        List list = Robolectric.buildActivity(List.class, toList).setup().get();
        idle();
        assertEquals("Beta, 1 games (filtered)", shown(list));

        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // With one filter on and one off, both menu items are shown.
        assertEquals("true true", visible(list, menu));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.list_filter_deactivate_all));
        idle();
        assertEquals("Alpha, Beta, 2 games", shown(list));
        assertEquals("false;genre;like;uzz#false;title;equals;Alpha", preferences.getString("prefkey_saved_filters", null));
        // When every filter is off, the saved string is rewritten and only "activate all" is
        // shown.
        assertEquals("true false", visible(list, menu));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.list_filter_activate_all));
        idle();
        // With both filters on, genre like "uzz" keeps only Beta and title equals "Alpha" keeps
        // only Alpha, so no record is left and the empty view shows the no-results text.
        assertEquals("0 games (filtered)", shown(list));
        assertEquals("false true", visible(list, menu));
        assertEquals(list.getString(R.string.list_no_results), ((TextView) list.findViewById(android.R.id.empty)).getText());
    }
}
