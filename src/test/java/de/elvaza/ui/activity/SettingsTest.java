/*
 * Tests the Settings preference screen, using ExportTest's helpers to prepare the app, open
 * Settings from Main and click a preference by its key. clickPreference returns the started
 * intent, or null when nothing started. Export, import and FTP transfer must open their screens,
 * with the IMPORTMODE extra telling export from import. Checkbox and text preferences must be
 * written to default preferences and shown again when Settings is reopened. Export stays disabled
 * while there are no records, and both export and import show a toast instead of starting when
 * external storage is removed.
 */
package de.elvaza.ui.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static de.elvaza.ui.activity.ExportTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import de.elvaza.AppUtils;
import de.elvaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the text preference's dialog, fills in its EditText and confirms with the positive
     * button, so the preference stores the text.
     */
    private static void type(Settings settings, int key, String text) {
        clickPreference(settings, key);
        ((EditTextPreference) settings.findPreference(settings.getString(key))).getEditText().setText(text);
        answer(BUTTON_POSITIVE);
    }

    @Test
    public void settingsOpenTheDataScreensAndKeepTheOtherSettings() {
        Context context = prepare();
        MainTest.addRecord(context, "Alpha");
        Settings settings = settingsFromMain();

        assertTrue(settings.findPreference(settings.getString(R.string.prefkey_export)).isEnabled());
        Intent export = clickPreference(settings, R.string.prefkey_export);
        assertEquals(ExternalDataHandler.class.getName(), export.getComponent().getClassName());
        // The default of true makes a missing extra fail, as false does the same in the import
        // check below.
        assertFalse(export.getBooleanExtra("IMPORTMODE", true));
        Intent importing = clickPreference(settings, R.string.prefkey_import);
        assertEquals(ExternalDataHandler.class.getName(), importing.getComponent().getClassName());
        assertTrue(importing.getBooleanExtra("IMPORTMODE", false));
        assertEquals(FtpTransfer.class.getName(),
                clickPreference(settings, R.string.prefkey_ftp_transfer).getComponent().getClassName());

        // One click each toggles the two checkboxes. The reads below use a default of true, so
        // only a stored false passes.
        clickPreference(settings, R.string.prefkey_hide_no_values);
        clickPreference(settings, R.string.prefkey_analytics_activated);
        type(settings, R.string.prefkey_wikipedia_language, "de");
        type(settings, R.string.prefkey_google_images_additional_term, "cover");
        SharedPreferences prefs = AppUtils.getDefaultPreferences(context);
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefkey_hide_no_values), true));
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefkey_analytics_activated), true));
        assertEquals("de", prefs.getString(settings.getString(R.string.prefkey_wikipedia_language), null));
        assertEquals("cover", prefs.getString(settings.getString(R.string.prefkey_google_images_additional_term), null));

        // A fresh Settings must read the stored values back into its preferences.
        Settings again = settingsFromMain();
        assertFalse(((CheckBoxPreference) again.findPreference(again.getString(R.string.prefkey_hide_no_values))).isChecked());
        assertEquals("de", ((EditTextPreference) again.findPreference(again.getString(R.string.prefkey_wikipedia_language))).getText());
    }

    @Test
    public void exportNeedsRecordsAndDataScreensNeedExternalStorage() {
        Context context = prepare();
        Settings settings = settingsFromMain();
        // With no records, export is disabled, and clicking it starts nothing.
        assertFalse(settings.findPreference(settings.getString(R.string.prefkey_export)).isEnabled());
        assertNull(clickPreference(settings, R.string.prefkey_export));

        MainTest.addRecord(context, "Alpha");
        // MEDIA_REMOVED reports external storage as missing. Export and import then toast, while
        // FTP transfer still starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        settings = settingsFromMain();
        String noStorage = settings.getString(R.string.settings_data_management_no_external_storage);
        assertNull(clickPreference(settings, R.string.prefkey_export));
        assertEquals(noStorage, ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the import check cannot pass on export's toast.
        ShadowToast.reset();
        assertNull(clickPreference(settings, R.string.prefkey_import));
        assertEquals(noStorage, ShadowToast.getTextOfLatestToast());
        assertNotNull(clickPreference(settings, R.string.prefkey_ftp_transfer));
    }
}
