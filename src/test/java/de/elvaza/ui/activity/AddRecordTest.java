/*
 * Drives the Add screen end to end: entering each kind of value, picking or capturing an image,
 * taking suggestions, saving new and edited records, and keeping an unsaved draft. The helpers
 * find rows by list position and views by id, press dialog items, and idle the main looper so
 * posted work and dialogs run before the next assertion. The tall screen keeps all nine rows laid
 * out at once, since view reads list children and a ListView only holds children for rows it
 * shows.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ValueMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class AddRecordTest {

    /**
     * Runs everything queued on the paused main looper, such as dialog shows and posted task
     * results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the first Button whose text contains the string resource; FIND_VIEWS_WITH_TEXT matches
     * substrings ignoring case, and null means none is on screen.
     */
    static Button button(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        return null;
    }

    /**
     * row is the child index among laid-out rows, which equals the field position only while the
     * list is unscrolled.
     */
    static <T extends View> T view(Add add, int row, int id) {
        return add.getListView().getChildAt(row).findViewById(id);
    }

    /**
     * Encodes a blank bitmap of the given size as PNG bytes, used as picked-image content and as
     * the expected size of the saved copy.
     */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Tapping the cover image in row 1 opens a list dialog of image sources; which is the item
     * pressed, with 0 picking from the gallery, 1 starting the camera and 3 clearing the image, as
     * the tests show.
     */
    private static void chooseImageSource(Add add, int which) {
        view(add, 1, R.id.add_row_image).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
        idle();
    }

    /**
     * Width in pixels of the bitmap shown in the cover row, telling which image is on display.
     */
    private static int thumbnailWidth(Add add) {
        return ((BitmapDrawable) ((ImageView) view(add, 1, R.id.add_row_image)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * The suggestion button is the second child of the text field's parent layout.
     */
    private static Button suggest(Add add, int row) {
        return (Button) ((ViewGroup) view(add, row, R.id.add_row_text).getParent()).getChildAt(1);
    }

    @Test
    public void addFromMainStoresEveryInputTypeAndOpensDetail() {
        // AsyncTasks run on the calling thread, so background work ends at once and only its
        // posted result waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        // Starts from the main menu so Add is built from the exact intent the add button sends.
        Main main = MainMenuTest.launch().get();
        button(main, R.string.main_button_add).performClick();
        Add add = Robolectric.buildActivity(Add.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = add.getListView();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.append(((TextView) view(add, i, R.id.add_row_columnlabel)).getText()).append(';');
        }
        assertEquals("Title;Cover;Genre;Platform;Edition;Purchased on;Completed;Rating;Comment;", labels.toString());

        ((EditText) view(add, 0, R.id.add_row_text)).setText("Zelda");
        ((EditText) view(add, 2, R.id.add_row_text)).setText("Adventure");
        ((EditText) view(add, 7, R.id.add_row_real)).setText("8.5");
        view(add, 5, R.id.add_row_timestamp).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is stored as 03, as the purchased_on check
        // below expects.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows the device's short date format, not the stored timestamp text.
        assertEquals(android.text.format.DateFormat.getDateFormat(add).format(new GregorianCalendar(2024, 2, 15).getTime()),
                ((EditText) view(add, 5, R.id.add_row_timestamp)).getText().toString());
        // Clicking the completed checkbox sets it, stored later as 1.
        view(add, 6, R.id.add_row_bool).performClick();

        chooseImageSource(add, 0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/internal/images/media/7");
        // The shadow content resolver serves these PNG bytes for the picked URI.
        shadowOf(context.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png(40, 30)));
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        // the picked image shows in its row (FetchTask got an Object[] and threw)
        assertEquals(40, thumbnailWidth(add));

        add.findViewById(R.id.add_save_button).performClick();
        idle();
        assertEquals("Game saved.", ShadowToast.getTextOfLatestToast());
        // Saving a new record toasts and opens its Detail screen, whose ID extra is the new row's
        // id.
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(context);
        ValueMap record = db.getRecord(detail.getLongExtra("ID", -1));
        assertEquals("Zelda|Adventure|8.5|1", record.getValue("title") + "|" + record.getValue("genre") + "|"
                + record.getValue("rating") + "|" + record.getValue("completed"));
        assertTrue(((String) record.getValue("purchased_on")).startsWith("2024-03-15 "));
        // The cover value is a path to a copy in the app's images directory, with the picked
        // bytes' length kept.
        File cover = new File((String) record.getValue("cover"));
        assertEquals(add.getDir("images", 0), cover.getParentFile());
        assertEquals(png(40, 30).length, cover.length());
        db.close();
    }

    @Test
    public void suggestionsAndImageSourcesFillOrClearTheirField() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Add add = Robolectric.buildActivity(Add.class).setup().get();
        suggest(add, 2).performClick();
        idle();
        // On an empty database the genre suggestion has nothing to offer and only toasts.
        assertEquals("No suggestions available.", ShadowToast.getTextOfLatestToast());

        MainTest.addRecord(context, "Mario");
        MainTest.addRecord(context, "Kart");
        DatabaseHelper db = new DatabaseHelper(context);
        // Genres and added_on are set in SQL so the suggestion order can be tied to the dates.
        db.getWritableDatabase().execSQL("UPDATE " + db.getSchema().getTableName()
                + " SET genre = CASE title WHEN 'Mario' THEN 'Platformer' ELSE 'Racing' END, added_on = CASE title"
                + " WHEN 'Mario' THEN '2020-01-01 00:00:00' ELSE '2021-01-01 00:00:00' END");
        db.close();
        add = Robolectric.buildActivity(Add.class).setup().get();
        suggest(add, 2).performClick();
        idle();
        AlertDialog suggestions = ShadowAlertDialog.getLatestAlertDialog();
        // The newest record's genre comes first: Kart, added later, gives Racing before Mario's
        // Platformer.
        assertArrayEquals(new CharSequence[] {"Racing", "Platformer"}, shadowOf(suggestions).getItems());
        suggestions.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Platformer", ((EditText) view(add, 2, R.id.add_row_text)).getText().toString());
        // Choosing a suggestion fills the field and enables saving even with an empty title; the
        // title is checked on save.
        assertTrue(add.findViewById(R.id.add_save_button).isEnabled());

        chooseImageSource(add, 1);
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries a bitmap in the data extra, which the screen writes to a file
        // whose path becomes the field value.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(new File((String) add.fields[1].value).exists());
        assertEquals(50, thumbnailWidth(add));

        chooseImageSource(add, 3);
        assertNull(add.fields[1].value);
        // Clearing the image shows a 32-pixel wide default image in the row.
        assertEquals(32, thumbnailWidth(add));
    }

    @Test
    public void saveWithoutTitleStoresNothingAndLeavingKeepsDraftForNextAddOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<Add> first = Robolectric.buildActivity(Add.class).setup();
        Add add = first.get();
        // Saving starts disabled on an empty form.
        assertFalse(add.findViewById(R.id.add_save_button).isEnabled());
        ((EditText) view(add, 2, R.id.add_row_text)).setText("Puzzle");
        ((EditText) view(add, 0, R.id.add_row_text)).setText("  ");
        add.findViewById(R.id.add_save_button).performClick();
        idle();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a title before saving.", shadowOf(empty).getMessage());
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(empty.isShowing());
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(0, db.count());
        db.close();

        ((EditText) view(add, 0, R.id.add_row_text)).setText("Tetris");
        // Destroying the screen with unsaved text keeps it as a draft for the next Add.
        first.pause().stop().destroy();
        Add next = Robolectric.buildActivity(Add.class).setup().get();
        assertEquals("Tetris", ((EditText) view(next, 0, R.id.add_row_text)).getText().toString());
        assertEquals("Puzzle", ((EditText) view(next, 2, R.id.add_row_text)).getText().toString());
        assertTrue(next.findViewById(R.id.add_save_button).isEnabled());
        // The draft is used once: a further Add screen starts empty with saving disabled.
        Add third = Robolectric.buildActivity(Add.class).setup().get();
        assertEquals("", ((EditText) view(third, 0, R.id.add_row_text)).getText().toString());
        assertFalse(third.findViewById(R.id.add_save_button).isEnabled());
    }

    @Test
    public void editFromDetailLoadsValuesAndUpdatesRecord() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns Mario's row id; Kart adds a second record so the update must hit the right one.
        long mario = ListActivityTest.add("title", "Mario", "purchased_on", "2024-01-01 10:00:00");
        MainTest.addRecord(context, "Kart");
        ActivityController<Detail> detail = Robolectric.buildActivity(Detail.class,
                new Intent(context, Detail.class).putExtra("ID", mario)).setup();
        button(detail.get(), R.string.button_edit).performClick();
        ActivityController<Add> edit = Robolectric.buildActivity(Add.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        Add add = edit.get();
        view(add, 5, R.id.add_row_timestamp).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        idle();
        add = edit.recreate().get(); // the screen turned: the cleared date stays cleared
        assertNull(add.fields[5].value);
        // Opened from Detail, the screen titles itself for editing.
        assertEquals("GameCollection » Edit game", add.getTitle().toString());
        assertEquals("Mario", ((EditText) view(add, 0, R.id.add_row_text)).getText().toString());
        ((EditText) view(add, 3, R.id.add_row_text)).setText("SNES");
        add.findViewById(R.id.add_save_button).performClick();
        idle();
        assertEquals("Game updated.", ShadowToast.getTextOfLatestToast());
        // Updating finishes the screen rather than opening Detail as a new save does.
        assertTrue(add.isFinishing());
        edit.pause().stop().destroy();

        // Restarting Detail must reload the record, so the new platform shows without reopening
        // it.
        detail.pause().stop().restart().start().resume();
        idle();
        View platform = detail.get().getListView().getChildAt(1);
        assertEquals("Platform", ((TextView) platform.findViewById(R.id.detail_row_columnlabel)).getText().toString());
        assertEquals("SNES", ((TextView) platform.findViewById(R.id.detail_row_textview)).getText().toString());
        DatabaseHelper db = new DatabaseHelper(context);
        // Two records remain: the edit changed Mario in place instead of inserting a copy.
        assertEquals(2, db.count());
        db.close();
    }
}
