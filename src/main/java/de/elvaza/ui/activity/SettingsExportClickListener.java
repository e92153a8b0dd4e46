/*
 * Handles the export preference. When external storage is mounted, it records an analytics event
 * and starts ExternalDataHandler with IMPORTMODE false; otherwise it shows a toast saying external
 * storage is unavailable.
 */
package de.elvaza.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;

import de.elvaza.AppUtils;
import de.elvaza.R;

class SettingsExportClickListener implements Preference.OnPreferenceClickListener {

	final Settings settings;

	SettingsExportClickListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// make sure we are in an external storage context
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final Intent intent = new Intent(settings, ExternalDataHandler.class);
			intent.putExtra("IMPORTMODE", false);
			
			// track
			settings.analytics.trackEvent("ui_interaction",
					"export_invoked", settings.getLocalClassName(),
					0);
			
			settings.startActivity(intent);
		} else {
			// show short informational toast
			AppUtils
					.showCenteredToast(
							settings.getApplicationContext(),
							settings
									.getString(R.string.settings_data_management_no_external_storage));
		}
		// Returning true marks the click as handled in both branches, so no further default
		// handling runs.
		return true;
	}

}
