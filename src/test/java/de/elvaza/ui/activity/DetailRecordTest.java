/*
 * Checks the Detail screen for one record. Opened from the link in Main's speech bubble, it lists
 * the filled fields, with the cover scaled to fit the screen and a checkbox for the completed
 * flag. Its delete button asks for confirmation before removing the record. A second test shows
 * how the hide-empty-values preference changes which rows appear. rows() flattens the laid-out
 * rows into "label=value;" text, taking the text, the checkbox state or the image size from
 * whichever view is visible.
 */
package de.elvaza.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;

/**
 * A fixed 480x800 dp screen makes the scaled cover sizes below predictable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DetailRecordTest {

    /** Alpha, then Gamma with a 400x300 cover, a purchase date and completed ticked; returns Gamma's id. */
    static long addGamesWithCover(Context context) throws IOException {
        // Alpha is added first so Gamma is not the only record, which lets the delete test count 2
        // and then 1.
        MainTest.addRecord(context, "Alpha");
        long id = MainTest.addRecord(context, "Gamma");
        File cover = new File(context.getFilesDir(), "cover.png");
        FileOutputStream out = new FileOutputStream(cover);
        out.write(AddRecordTest.png(400, 300));
        out.close();
        ContentValues values = new ContentValues();
        values.put("cover", cover.getAbsolutePath());
        values.put("purchased_on", "2023-01-05 10:00:00");
        values.put("completed", "1");
        DatabaseHelper db = new DatabaseHelper(context);
        // Sets the cover path, purchase date and completed flag with a direct update on the
        // schema's table, matched by _id.
        db.getWritableDatabase().update(db.getSchema().getTableName(), values, "_id = ?", new String[] {"" + id});
        db.close();
        return id;
    }

    static Detail open(long id) {
        return Robolectric.buildActivity(Detail.class,
                new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("ID", id)).setup().get();
    }

    static String rows(Detail detail) {
        ListView list = detail.getListView();
        StringBuilder rows = new StringBuilder();
        // Only children the ListView has laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.detail_row_columnlabel)).getText()).append('=');
            TextView text = row.findViewById(R.id.detail_row_textview);
            CheckBox check = row.findViewById(R.id.detail_row_checkbox);
            ImageView image = row.findViewById(R.id.detail_row_imageview);
            // A row shows one of three views. Text is checked first, then the checkbox; otherwise
            // the image is read and its bitmap size printed as WxH.
            if (text.getVisibility() == View.VISIBLE) {
                rows.append(text.getText());
            } else if (check.getVisibility() == View.VISIBLE) {
                rows.append(check.isChecked());
            } else {
                BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
                rows.append(drawable.getBitmap().getWidth()).append('x').append(drawable.getBitmap().getHeight());
            }
            rows.append(';');
        }
        return rows.toString();
    }

    @Test
    public void detailFromSpeechBubbleShowsValuesAndDeletesAfterConfirmation() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        long gamma = addGamesWithCover(context);
        Main main = MainMenuTest.launch().get();
        TextView bubble = main.findViewById(R.id.main_speech_bubble_text);
        ((Spanned) bubble.getText()).getSpans(0, bubble.length(), URLSpan.class)[0].onClick(bubble);
        Detail detail = Robolectric.buildActivity(Detail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Expected date in the device's short date format, as Detail displays it.
        String date = android.text.format.DateFormat.getDateFormat(context).format(new java.util.GregorianCalendar(2023, 0, 5).getTime());
        // The 400x300 cover shows at 144x108, keeping its 4:3 ratio.
        assertEquals("Title=Gamma;Cover=144x108;Purchased on=" + date + ";Completed=true;", rows(detail));
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "cover.png"))) {
            out.write(AddRecordTest.png(300, 800)); // taller than the screen's share: fitted to its height
        }
        // A 300x800 image is bounded by height, giving 90x240 at the same 3:8 ratio.
        assertTrue(rows(open(gamma)).contains(";Cover=90x240;"));

        View delete = AddRecordTest.button(detail, R.string.button_delete);
        delete.performClick();
        AddRecordTest.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete this game?", shadowOf(confirm).getMessage());
        // No keeps the record and the screen open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AddRecordTest.idle();
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(2, db.count());
        assertFalse(detail.isFinishing());

        delete.performClick();
        AddRecordTest.idle();
        // Yes deletes, toasts and finishes, leaving only Alpha.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AddRecordTest.idle();
        assertEquals("Game deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals(1, db.count());
        db.close();
    }

    @Test
    public void hideEmptyValuesLeavesOutUntickedBooleansOnlyWhenSet() {
        Context context = RuntimeEnvironment.getApplication();
        long beta = MainTest.addRecord(context, "Beta");
        // By default the unticked Completed flag and the empty fields are hidden, leaving only the
        // title.
        assertEquals("Title=Beta;", rows(open(beta)));
        AppUtils.getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.prefkey_hide_no_values), false).commit();
        // With hiding off, the unticked flag shows as false, while empty text fields still do not
        // appear.
        assertEquals("Title=Beta;Completed=false;", rows(open(beta)));
    }
}
