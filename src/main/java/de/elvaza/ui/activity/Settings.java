/*
 * Preference screen built from R.xml.settings, where export, import and FTP transfer are wired to
 * click listeners in this package. Export is enabled only while the database has records; the
 * count is taken once in onCreate and not updated while the screen is open. The database helper is
 * opened on the application context, only for that count, and is closed in onDestroy.
 */
package de.elvaza.ui.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.DatabaseHelper;

public class Settings extends PreferenceActivity {
  private DatabaseHelper database;
  com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    analytics = AnalyticsManager.getTracker(this);

    // Opened on the application context rather than the activity; here it is used only for the
    // record count.
    database = new DatabaseHelper(getApplicationContext());
    setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_settings));
    addPreferencesFromResource(R.xml.settings);
    
    getWindow().setBackgroundDrawableResource(R.color.black);

    Preference exportPreference = findPreference(getString(R.string.prefkey_export));
    Preference importPreference = findPreference(getString(R.string.prefkey_import));
    Preference ftpPreference = findPreference(getString(R.string.prefkey_ftp_transfer));

    // Export nur aktiv, wenn die Datenbank Einträge enthält
    exportPreference.setEnabled(database.count() > 0);

    // Each listener receives this activity, so it can start dialogs and work from this screen.
    exportPreference.setOnPreferenceClickListener(new SettingsExportClickListener(this));
    importPreference.setOnPreferenceClickListener(new SettingsImportClickListener(this));
    ftpPreference.setOnPreferenceClickListener(new SettingsFtpClickListener(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    analytics.dispatch();
    database.close();
  }

  @Override
  protected void onResume() {
    super.onResume();
    analytics.trackPageView("/" + this.getLocalClassName());
  }
}
