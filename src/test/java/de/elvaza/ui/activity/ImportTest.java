/*
 * Robolectric tests for ExternalDataHandler in import mode, using helpers from ExportTest such as
 * prepare, dataDir, openFromSettings, answer and awaitWorkers. Each test writes import.csv to the
 * data directory, opens the screen from the import setting and taps start. It then answers the
 * confirmation dialogs, waits for the worker threads and reads gamecollection_base directly with
 * SQL. The tests check new columns and records, copied images, bad headers, and restore mode,
 * which replaces the whole database after two confirmations.
 */
package de.elvaza.ui.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static de.elvaza.ui.activity.ExportTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnSpec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * The CSV starts with four header lines separated by ";": column names, labels, types and
     * defaults. Here only price has a default, 9.5, and the records start on the fifth line.
     */
    static final String HEADER = "\"title\";\"cover\";\"platform\";\"price\"\n\"Title\";\"Cover\";\"Platform\";\"Price\"\n"
            + "\"text\";\"image\";\"text\";\"real\"\n;;;\"9.5\"\n";

    static ActivityController<ExternalDataHandler> openImport(String csv) throws Exception {
        // The directory may not exist yet, and without it Files.write would fail.
        dataDir().mkdirs();
        Files.write(new File(dataDir(), "import.csv").toPath(), csv.getBytes("UTF-8"));
        return openFromSettings(ExternalDataHandler.class, R.string.prefkey_import);
    }

    /** Starts the import, answers yes, waits for it and closes the screen as Android would. */
    static void runImport(ActivityController<ExternalDataHandler> controller) throws Exception {
        controller.get().findViewById(R.id.external_data_handler_start).performClick();
        answer(BUTTON_POSITIVE);
        awaitWorkers();
        controller.pause().stop().destroy();
    }

    /**
     * Returns one string per record in _id order, with the requested columns joined by "|".
     */
    static List<String> rows(Context context, String columns) {
        DatabaseHelper db = new DatabaseHelper(context);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT " + columns + " FROM gamecollection_base ORDER BY _id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++)
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void importAddsMissingColumnsRecordsAndImages() throws Exception {
        Context context = prepare();
        new File(dataDir(), "import_images").mkdirs();
        Files.write(new File(dataDir(), "import_images/a.png").toPath(), IMAGE);
        // Beta has one field too few and Gamma has one too many; both are still imported, with
        // their empty fields stored as NULL.
        ActivityController<ExternalDataHandler> controller = openImport(HEADER
                + "\"Alpha\";\"a.png\";\"SNES\";\"20\"\n\"Beta\";\"\";\"\"\n\"Gamma\";\"\";\"\";\"\";\"more\"\n");
        ExternalDataHandler screen = controller.get();
        // The screen shows the paths it will read: the CSV and the import_images directory under
        // Download/gamecollection.
        assertTrue(text(screen, R.id.external_data_handler_csv_file).endsWith("/Download/gamecollection/import.csv"));
        assertTrue(text(screen, R.id.external_data_handler_images_dir).endsWith("/Download/gamecollection/import_images/"));
        assertTrue(screen.findViewById(R.id.external_data_handler_start).isEnabled());

        runImport(controller);
        assertEquals(screen.getString(R.string.external_data_handler_import_done), ShadowToast.getTextOfLatestToast());
        // The image named in the cover field is copied from import_images into the app's private
        // "images" directory, and the row stores the copied file's path.
        File image = new File(context.getDir("images", Context.MODE_PRIVATE), "a.png");
        assertEquals(List.of("Alpha|" + image + "|SNES|20", "Beta|null|null|null", "Gamma|null|null|null"),
                rows(context, "title, cover, platform, price"));
        assertArrayEquals(IMAGE, Files.readAllBytes(image.toPath()));
        // The price column did not exist before the import; it is created from the header lines
        // with type real, label Price and default 9.5.
        ColumnSpec price = (ColumnSpec) new DatabaseHelper(context).getColumnMap().get("price");
        assertEquals(ColumnType.real, price.type);
        assertEquals("Price", price.label);
        assertEquals("9.5", price.defaultValue);
    }

    @Test
    public void importRefusesBadHeadersButTakesASingleRecord() throws Exception {
        Context context = prepare();
        // The first column here is platform rather than title, so the import is refused with the
        // message checked below.
        runImport(openImport("\"platform\";\"title\";\"price\"\n\"Platform\";\"Title\";\"Price\"\n"
                + "\"text\";\"text\";\"real\"\n;;\n\"SNES\";\"Alpha\";\"1\"\n"));
        assertEquals("Import failed: The first column has to be the Title-column!", ShadowToast.getTextOfLatestToast());
        // Removing ";\"Price\"" affects only the label line, which then has three entries while
        // the others have four; that import adds no record and no price column.
        runImport(openImport(HEADER.replace(";\"Price\"", "") + "\"Alpha\";\"\";\"SNES\";\"1\"\n"));
        assertEquals(List.of(), rows(context, "title"));
        assertFalse(new DatabaseHelper(context).getColumnMap().containsKey("price"));

        // The same header with all four lines complete imports the single record after it.
        runImport(openImport(HEADER + "\"Alpha\";\"\";\"SNES\";\"1\"\n"));
        assertEquals(List.of("Alpha|SNES|1"), rows(context, "title, platform, price"));
    }

    @Test
    public void restoreModeWarnsAsksTwiceThenReplacesTheDatabase() throws Exception {
        Context context = prepare();
        // Adds an existing record that the restore should remove.
        MainTest.addRecord(context, "Old");
        new File(dataDir(), "import_images").mkdirs();
        ActivityController<ExternalDataHandler> controller = openImport(
                "\"title\";\"platform\"\n\"Title\";\"Platform\"\n\"text\";\"text\"\n;\n\"New\";\"PC\"\n");
        ExternalDataHandler screen = controller.get();

        // Ticking the restore checkbox first shows a warning, which the neutral button closes.
        screen.findViewById(R.id.external_data_handler_checkbox).performClick();
        assertEquals(screen.getString(R.string.external_data_handler_import_restore_warning_text),
                message());
        answer(BUTTON_NEUTRAL);
        screen.findViewById(R.id.external_data_handler_start).performClick();
        // Start in restore mode asks twice, first the restore confirmation and then the final one.
        assertEquals(screen.getString(R.string.external_data_handler_import_confirmation_restore),
                message());
        answer(BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.external_data_handler_import_confirmation_final),
                message());
        // Saying no to the final question cancels the restore, so the old record stays.
        answer(BUTTON_NEGATIVE);
        awaitWorkers();
        assertEquals(List.of("Old"), rows(context, "title"));

        screen.findViewById(R.id.external_data_handler_start).performClick();
        // Two yes answers start the restore.
        answer(BUTTON_POSITIVE);
        answer(BUTTON_POSITIVE);
        awaitWorkers();
        controller.pause().stop().destroy();
        assertEquals(screen.getString(R.string.external_data_handler_import_done), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("New|PC"), rows(context, "title, platform"));
        HashMap columns = new DatabaseHelper(context).getColumnMap();
        // After the restore only _id, added_on and the CSV's columns are left.
        assertEquals(new TreeSet<>(List.of("_id", "added_on", "title", "platform")), new TreeSet<>(columns.keySet()));
    }
}
