/*
 * Handles the import preference in the same way as export, except that ExternalDataHandler gets
 * IMPORTMODE true and the tracked event is import_invoked. Without mounted external storage, only
 * a toast is shown.
 */
package de.elvaza.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;

import de.elvaza.AppUtils;
import de.elvaza.R;

class SettingsImportClickListener implements Preference.OnPreferenceClickListener {

	final Settings settings;

	SettingsImportClickListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// make sure we are in an external storage context
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The check above requires the state to equal MEDIA_MOUNTED exactly, so storage
			// mounted read-only also leads to the toast.
			Intent intent = new Intent(settings, ExternalDataHandler.class);
			intent.putExtra("IMPORTMODE", true);
			
			// track
			settings.analytics.trackEvent("ui_interaction",
					"import_invoked", settings.getLocalClassName(),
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
		return true;
	}

}
