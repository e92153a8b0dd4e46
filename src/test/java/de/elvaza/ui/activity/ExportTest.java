/*
 * Runs the export end to end from the settings screen. Main opens Settings, and a tap on the
 * export preference starts ExternalDataHandler. Its start button asks for confirmation, then a
 * worker thread writes a semicolon-separated CSV and, when the checkbox is ticked, copies cover
 * images. awaitWorkers joins those threads, then drains the main looper so progress, finish and
 * toast callbacks run before the assertions. Each test calls prepare first so external storage
 * reads as mounted and the network as connected.
 */
package de.elvaza.ui.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Fixed bytes written as the cover file; the exported copy is compared with them byte for
     * byte.
     */
    static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 7};

    static Context prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DetailLookupTest.setNetwork(true);
        return RuntimeEnvironment.getApplication();
    }

    static File dataDir() {
        // The folder under the public Downloads directory that holds export.csv and export_images,
        // as the path assertions confirm.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "gamecollection");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Settings settingsFromMain() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts Main through the package's launch intent.
        Main main = Robolectric.buildActivity(Main.class,
                context.getPackageManager().getLaunchIntentForPackage("de.elvaza")).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_settings));
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    /** Taps the preference's row in the settings list; returns the activity that started, if any. */
    static Intent clickPreference(Settings settings, int key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        Preference preference = settings.findPreference(settings.getString(key));
        int row = 0;
        // Linear scan comparing by identity to find the adapter row that holds this preference.
        while (adapter.getItem(row) != preference)
            row++;
        // Clicking through the ListView runs the preference's own click handling, which starts the
        // activity read back below.
        list.performItemClick(adapter.getView(row, null, list), row, adapter.getItemId(row));
        idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> openFromSettings(Class<T> type, int key) {
        // Builds a fresh Main and Settings on each call, then sets up the activity the preference
        // started.
        return Robolectric.buildActivity(type, clickPreference(settingsFromMain(), key)).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** Waits (bounded) for the data screen's worker threads, then runs what they posted. */
    static void awaitWorkers() throws InterruptedException {
        // Scans all live threads for the two worker types. Each gets up to 20 s to finish, and the
        // test fails if one is still alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ExportThread || thread instanceof ImportThread) {
                thread.join(20000);
                assertFalse(thread.isAlive());
            }
        }
        // Then runs whatever the workers posted to the main thread.
        idle();
    }

    static void addRecordWithCover(Context context, String title) throws IOException {
        long id = MainTest.addRecord(context, title);
        // The cover goes into the app's private images directory as cover1.png, and the record's
        // cover column is set to that file with raw SQL.
        File image = new File(context.getDir("images", Context.MODE_PRIVATE), "cover1.png");
        Files.write(image.toPath(), IMAGE);
        DatabaseHelper db = new DatabaseHelper(context);
        db.getReadableDatabase().execSQL("UPDATE gamecollection_base SET cover = ? WHERE _id = ?", new Object[] {image, id});
        db.close();
    }

    static List<String[]> readCsv(File file) throws IOException {
        // Semicolon separator and double-quote quoting, matching the format the export is expected
        // to write.
        CSVReader reader = new CSVReader(new FileReader(file), ';', '"');
        List<String[]> rows = reader.readAll();
        reader.close();
        return rows;
    }

    @Test
    public void exportWritesCsvAndTickedImagesThenToastsDone() throws Exception {
        Context context = prepare();
        addRecordWithCover(context, "Alpha; \"A\"");
        MainTest.addRecord(context, "Beta");

        ActivityController<ExternalDataHandler> controller = openFromSettings(ExternalDataHandler.class, R.string.prefkey_export);
        ExternalDataHandler screen = controller.get();
        assertTrue(text(screen, R.id.external_data_handler_csv_file).endsWith("/Download/gamecollection/export.csv"));
        assertTrue(text(screen, R.id.external_data_handler_images_dir).endsWith("/Download/gamecollection/export_images/"));
        // Ticks the checkbox that includes images.
        screen.findViewById(R.id.external_data_handler_checkbox).performClick();
        screen.findViewById(R.id.external_data_handler_start).performClick();
        assertEquals(screen.getString(R.string.external_data_handler_export_confirmation_export), message());
        answer(BUTTON_POSITIVE);
        // After yes, the latest dialog is the progress dialog, whose message mentions data and
        // images.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.external_data_handler_export_progress_text_data_and_images), message());
        awaitWorkers();
        // Once the worker ends, the progress has reached its maximum.
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(screen.isFinishing());
        // The done toast is checked after the screen has been paused, stopped and destroyed.
        controller.pause().stop().destroy();
        assertEquals(screen.getString(R.string.external_data_handler_export_done), ShadowToast.getTextOfLatestToast());

        List<String[]> rows = readCsv(new File(dataDir(), "export.csv"));
        // Six rows: a header of column names, three rows of per-column details, then one row per
        // record. For example, row 1 holds "Cover", row 2 "image" for the cover column, and row 3
        // "0" for completed.
        assertEquals(6, rows.size());
        List<String> names = Arrays.asList(rows.get(0));
        int cover = names.indexOf("cover");
        assertEquals("title", names.get(0));
        assertEquals("Cover image 0", rows.get(1)[cover] + " " + rows.get(2)[cover] + " " + rows.get(3)[names.indexOf("completed")]);
        // A title containing a semicolon and quotes survives CSV quoting, and the cover cell holds
        // only the file name.
        assertEquals("Alpha; \"A\" cover1.png", rows.get(4)[0] + " " + rows.get(4)[cover]);
        // Beta has no cover, so its cell is empty.
        assertEquals("Beta ", rows.get(5)[0] + " " + rows.get(5)[cover]);
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(dataDir(), "export_images/cover1.png").toPath()));
    }

    @Test
    public void exportAnsweredNoWritesNothingAndUntickedLeavesImagesOut() throws Exception {
        Context context = prepare();
        addRecordWithCover(context, "Alpha");
        ActivityController<ExternalDataHandler> controller = openFromSettings(ExternalDataHandler.class, R.string.prefkey_export);
        ExternalDataHandler screen = controller.get();
        File csv = new File(dataDir(), "export.csv");

        screen.findViewById(R.id.external_data_handler_start).performClick();
        AlertDialog question = answer(BUTTON_NEGATIVE);
        // After no, the question is still the latest dialog, so no progress dialog followed. The
        // CSV has length 0 because it is absent or empty.
        assertEquals(question, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, csv.length());

        screen.findViewById(R.id.external_data_handler_start).performClick();
        answer(BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.external_data_handler_export_progress_text_data), message());
        awaitWorkers();
        assertTrue(screen.isFinishing());
        // Five rows: the header, three detail rows and Alpha.
        assertEquals(5, readCsv(csv).size());
        // With the box unticked, the images folder exists but holds nothing.
        assertEquals(0, new File(dataDir(), "export_images").list().length);
    }

    @Test
    public void exportOfAnEmptyCollectionEndsToo() throws Exception {
        // No records are added; the export must still finish.
        prepare();
        ExternalDataHandler screen = openFromSettings(ExternalDataHandler.class, R.string.prefkey_export).get();
        screen.findViewById(R.id.external_data_handler_start).performClick();
        answer(BUTTON_POSITIVE);
        awaitWorkers();
        assertTrue(screen.isFinishing());
    }
}
