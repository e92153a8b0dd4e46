/*
 * Drives the Customize screen under Robolectric, opened from Main's menu, and checks how its field
 * list is reordered by dragging and by each row's context menu. It also checks that unsaved moves
 * survive a new field and pause/resume cycles, and that Save writes the new positions to the
 * database. Helpers render a row as text, replay a touch gesture across rows, open a row's context
 * menu and list the labels in order. The gesture and menu helpers idle the main looper so posted
 * work has run before the test asserts.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnSpec;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

    /**
     * Advances the paused main looper by one second of fake time, so messages posted with a delay
     * of up to a second also run, not just those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Launches Main, picks its customize menu item and builds Customize from the intent Main
     * started, so the screen is reached the way a user reaches it.
     */
    private static Customize startFromMainMenu() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_customize));
        Customize customize = Robolectric.buildActivity(Customize.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return customize;
    }

    /** Number, label, lock and drag mark of the laid-out row at position. */
    private static String row(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the text reflects
        // the adapter's binding for that position rather than the views currently on screen.
        View row = list.getAdapter().getView(position, null, list);
        ImageView drag = row.findViewById(R.id.customize_row_dragimage);
        // The drag mark is named by the drawable resource it was created from; for example, the
        // first row reads "1. Title lock down", the second "2. Cover updown" and the last "9.
        // Comment up".
        return ((TextView) row.findViewById(R.id.customize_row_number)).getText() + " "
                + ((TextView) row.findViewById(R.id.customize_row_label)).getText()
                + (row.findViewById(R.id.customize_row_lockimage).getVisibility() == View.VISIBLE ? " lock" : "")
                + " " + row.getResources().getResourceEntryName(shadowOf(drag.getDrawable()).getCreatedFromResId());
    }

    /** Finger down on the first row given, moved over the next, lifted on the last. */
    private static void touch(ListView list, int... rows) {
        // All events share one down time, and each later event is stamped 10 ms after the previous
        // one, so the list sees one consistent gesture.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < rows.length; i++) {
            // The arguments are child indices, relative to the first visible row, not adapter
            // positions.
            View row = list.getChildAt(rows[i]);
            // DOWN for the first row, UP for the last, MOVE in between; touch(list, 1, 1) is
            // therefore a down and an up on the same row, which is a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == rows.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x stays at 10 px and y is the vertical middle of the target row, so the finger lands
            // inside it whatever the row height.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 10,
                    row.getTop() + row.getHeight() / 2f, 0));
        }
        idle();
    }

    /** Long-presses a row; its context menu shows up, down, edit. */
    private static AlertDialog contextMenu(ListView list, int position) {
        // The row is scrolled into view first because getChildAt only reaches laid-out children;
        // subtracting getFirstVisiblePosition turns the adapter position into a child index.
        list.setSelection(position);
        idle();
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String labels(ListView list) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each label is followed by a comma, so tests can compare a prefix with substring or
            // the whole list including the trailing comma.
            labels.append(((ColumnSpec) list.getItemAtPosition(i)).label).append(',');
        }
        return labels.toString();
    }

    @Test
    public void reorderByDragAndMenuThenSave() {
        Customize customize = startFromMainMenu();
        ListView list = customize.getListView();
        assertEquals("1. Title lock down", row(list, 0));
        assertEquals("2. Cover updown", row(list, 1));
        assertEquals("9. Comment up", row(list, 8));

        // A tap on the locked Title row only toasts and starts no editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(customize.getString(R.string.customize_non_editable_field), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(customize).getNextStartedActivity());

        View save = customize.findViewById(R.id.customize_save_button);
        assertFalse(save.isEnabled());
        // Drags Genre from child 2 over child 3 and drops it on child 4. With the starting order
        // Title,Cover,Genre,Platform,Edition, Genre then lands after Edition.
        touch(list, 2, 3, 4);
        assertEquals("Title,Cover,Platform,Edition,Genre,", labels(list).substring(0, 35));
        // A drag must not also open the long-press menu.
        assertNull("no context menu after a drag", ShadowListPopupWindow.getLatestListPopupWindow());
        // Item 1 of the menu is down, so Cover on row 1 swaps with Platform below it.
        shadowOf(contextMenu(list, 1)).clickOnItem(1);
        assertEquals("Title,Platform,Cover,Edition,Genre,Purchased on,Completed,Rating,Comment,", labels(list));
        assertTrue(save.isEnabled());
        // unsaved moves outlast a new field and a visit to the field editor
        customize.addNewColumn(null);
        // The editor was started for a result. The test creates the column directly in the
        // database, then returns its name as the result data with result code -1 (RESULT_OK).
        Intent toField = shadowOf(customize).getNextStartedActivityForResult().intent;
        DatabaseHelper db = new DatabaseHelper(customize);
        ColumnSpec box = db.newColumn();
        box.label = "Box";
        box.type = de.elvaza.database.ColumnType.text;
        db.addColumn(box, false);
        shadowOf(customize).receiveResult(toField, -1, new Intent().setData(android.net.Uri.parse(box.name)));
        // Two pause/resume cycles show the unsaved order is kept across resumes, with the new Box
        // column appended after it.
        for (int i = 0; i < 2; i++) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(customize);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(customize);
        }
        assertEquals("Title,Platform,Cover,Edition,Genre,Purchased on,Completed,Rating,Comment,Box,", labels(list));
        db.removeColumn(box); // deleted in the field editor
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(customize);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(customize);
        // Once the column is removed from the database, the next resume drops it from the list but
        // keeps the unsaved reorder.
        assertEquals("Title,Platform,Cover,Edition,Genre,Purchased on,Completed,Rating,Comment,", labels(list));

        save.performClick();
        assertEquals(customize.getString(R.string.customize_field_order_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(customize.isFinishing());
        // Column names in the saved order; each position must equal its index, so title is 0 and
        // comment is 8.
        String[] order = {"title", "platform", "cover", "edition", "genre", "purchased_on", "completed", "rating", "comment"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], i, ((ColumnSpec) db.getColumnMap().get(order[i])).position);
        }
        db.close();
    }

    /**
     * Reads the enabled state of the menu's first three items (up, down, edit) into a string such
     * as "false true false ".
     */
    private static String enabled(AlertDialog menu) {
        String enabled = "";
        for (int i = 0; i < 3; i++) {
            enabled += ((MenuItem) shadowOf(menu).getAdapter().getItem(i)).isEnabled() + " ";
        }
        return enabled;
    }

    @Test
    public void menuOffersOnlyPossibleStepsAndTapsOrDragsBackDoNotReorder() {
        Customize customize = startFromMainMenu();
        ListView list = customize.getListView();
        // The first row cannot move up and Title cannot be edited; the last row cannot move down.
        assertEquals("false true false ", enabled(contextMenu(list, 0)));
        assertEquals("true false true ", enabled(contextMenu(list, 8)));
        // Item 2, edit, on row 2 opens Field with the NAME extra genre.
        shadowOf(contextMenu(list, 2)).clickOnItem(2);
        Intent edit = shadowOf(customize).getNextStartedActivity();
        assertEquals(Field.class.getName() + " genre", edit.getComponent().getClassName() + " " + edit.getStringExtra("NAME"));

        // touch() takes child indices, so the list is scrolled back to the top before the
        // gestures.
        list.setSelection(0);
        idle();
        // A down and an up on the same child form a tap, which opens Cover's editor.
        touch(list, 1, 1);
        assertEquals("cover", shadowOf(customize).getNextStartedActivity().getStringExtra("NAME"));
        // Dragging Genre down to child 4 and back to child 2 before lifting leaves the order as it
        // was, so Save stays disabled.
        touch(list, 2, 4, 2);
        assertEquals("Title,Cover,Genre,Platform,Edition,", labels(list).substring(0, 35));
        assertFalse(customize.findViewById(R.id.customize_save_button).isEnabled());
    }
}
