/*
 * Opens the FtpTransfer activity when the preference is clicked, and reports the click as handled
 * by returning true.
 */
package de.elvaza.ui.activity;

import android.content.Intent;
import android.preference.Preference;

class SettingsFtpClickListener implements Preference.OnPreferenceClickListener {

	final Settings settings;

	SettingsFtpClickListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		settings.startActivity(new Intent(settings, FtpTransfer.class));
		return true;
	}

}
