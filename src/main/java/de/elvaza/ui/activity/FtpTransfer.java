/*
 * Lets the user enter FTP server settings, test a login, and start an upload of the export CSV or
 * a download, while showing when the export file was last written. Text watchers on server, user
 * and password call updateButtonsEnabled, so the three action buttons work only when all three
 * fields hold text. The upload and download buttons ask for confirmation through listeners that
 * get this activity; when a progress dialog is prepared, onPrepareDialog starts the matching
 * UploadTask or DownloadTask with that dialog. Fields are written to preferences in onPause and
 * restored in onResume, the password through AesCipher. onCreate builds every file path under the
 * public Downloads directory in a folder named after the lower-cased app name.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import de.elvaza.AesCipher;
import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FtpTransfer extends Activity {
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	private TextView lastExportLabel;
	private EditText serverText;
	private EditText portText;
	private EditText directoryText;
	EditText userText;
	EditText passwordText;
	CheckBox passiveModeCheckBox;

	/**
	 * Export and import paths are all set in onCreate and shared with the transfer tasks and
	 * listeners.
	 */
	File exportFile;
	File exportImagesDir;
	File importFile;
	File importImagesDir;

	final void updateButtonsEnabled() {
		// Port and directory are optional; a user name of only spaces trims to empty and keeps all
		// three buttons disabled.
		boolean enabled = !"".equals(serverText.getText().toString().trim())
					   && !"".equals(userText.getText().toString().trim())
					   && !"".equals(passwordText.getText().toString().trim());

		findViewById(R.id.ftp_transfer_test_connection_button).setEnabled(enabled);
		findViewById(R.id.ftp_transfer_download_button).setEnabled(enabled);
		findViewById(R.id.ftp_transfer_upload_button).setEnabled(enabled);
	}

	void showError(String message) {
		showMessageDialog(message, false);
	}
	/**
	 * finishOnClose is passed to the OK button's listener; showError passes false.
	 */
	final void showMessageDialog(String message, boolean finishOnClose) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(android.R.string.ok),
				new FinishOnClickListener(this, finishOnClose)).create().show();
	}

	boolean connectToServer(FTPClient ftp) throws IOException {
		// The 5000 ms timeout is set before connect, so it governs the connect call.
		ftp.setConnectTimeout(5000);
		// A blank port uses FTPClient's default port; a non-numeric port makes parseInt throw,
		// which the test method's catch turns into a connection error.
		if (!"".equals(portText.getText().toString().trim()))
			ftp.connect(serverText.getText().toString(), Integer.parseInt(portText.getText().toString().trim()));
		else
			ftp.connect(serverText.getText().toString());

		int reply = ftp.getReplyCode();
		// True only for a positive completion (2xx) greeting reply.
		return FTPReply.isPositiveCompletion(reply);
	}

	/**
	 * Connects, logs in and out, and always disconnects in finally; a failed disconnect is ignored
	 * since the result was already shown.
	 */
	public void testConnectionButtonClicked(View view) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			AppUtils.showCenteredToast(this, getString(R.string.no_internet_connection));
		} else {
			FTPClient ftp = new FTPClient();
			try {
				if (connectToServer(ftp)) {
					if (!ftp.login(userText.getText().toString(), passwordText.getText().toString()))
						AppUtils.showCenteredToast(this, getString(R.string.ftp_transfer_cant_log_in));
					else {
						ftp.logout();
						AppUtils.showCenteredToast(this, getString(R.string.ftp_transfer_test_successful));
					}
				} else
					showError(getString(R.string.ftp_transfer_bad_replycode));
			} catch (Exception e) {
				showError(getString(R.string.ftp_transfer_cant_connect));
			} finally {
				try {
					ftp.disconnect();
				} catch (IOException e) {
				}
			}
		}
	}

	public void downloadButtonClicked(View view) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			AppUtils.showCenteredToast(this, getString(R.string.no_internet_connection));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through yes or no.
			builder.setMessage(getString(R.string.ftp_transfer_download_confirmation)).setCancelable(false)
					.setPositiveButton(getString(android.R.string.yes), new CancelAndShowDialogListener(this))
					.setNegativeButton(getString(android.R.string.no), new CancelClickListener(this));
			builder.create().show();
		}
	}

	public void uploadButtonClicked(View view) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			AppUtils.showCenteredToast(this, getString(R.string.no_internet_connection));
		} else {
			// The export screen leaves an empty file when it is opened; only an export has content.
			if (!exportFile.exists() || exportFile.length() == 0) {
				showError(getString(R.string.ftp_transfer_no_file_to_upload));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.ftp_transfer_upload_confirmation)).setCancelable(false).setPositiveButton(
						getString(android.R.string.yes), new FtpUploadConfirmListener(this)).setNegativeButton(
						getString(android.R.string.no), new FtpCancelListener(this));
				builder.create().show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_transfer);
		getWindow().setBackgroundDrawableResource(R.color.black);
		tracker = AnalyticsManager.getTracker(this);
		setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_ftp_transfer));

		lastExportLabel = (TextView) findViewById(R.id.ftp_transfer_last_export_created_at);
		serverText = (EditText) findViewById(R.id.ftp_transfer_server_text);
		portText = (EditText) findViewById(R.id.ftp_transfer_port_text);
		directoryText = (EditText) findViewById(R.id.ftp_transfer_directory_text);
		userText = (EditText) findViewById(R.id.ftp_transfer_user_text);
		passwordText = (EditText) findViewById(R.id.ftp_transfer_password_text);

		passiveModeCheckBox = (CheckBox) findViewById(R.id.ftp_transfer_passive_mode_checkbox);

		serverText.addTextChangedListener(new FieldTextWatcher(this));
		userText.addTextChangedListener(new FieldTextWatcher(this));
		passwordText.addTextChangedListener(new FieldTextWatcher(this));

		// For example, with app name "Foo" the export is Downloads/foo/export.csv, with images in
		// Downloads/foo/export_images.
		exportFile = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ File.separator + getString(R.string.app_name).toLowerCase() + File.separator + "export.csv");
		exportImagesDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ File.separator + getString(R.string.app_name).toLowerCase() + File.separator + "export_images");
		importFile = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ File.separator + getString(R.string.app_name).toLowerCase() + File.separator + "import.csv");
		importImagesDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ File.separator + getString(R.string.app_name).toLowerCase() + File.separator + "import_images");
		// Shows "-" when no export exists, otherwise the file's modification time in the device's
		// long date format.
		String lastCreated = "-";
		if (exportFile.exists()) {
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
			lastCreated = dateFormat.format(new Date(exportFile.lastModified()));
		}
		lastExportLabel.setText(String.format(getString(R.string.ftp_transfer_last_export_created_at), lastCreated));
	}

	static final int DIALOG_FTP_UPLOAD = 1;
	static final int DIALOG_FTP_DOWNLOAD = 2;

	/**
	 * Both progress dialogs are horizontal and not cancelable; other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_FTP_UPLOAD:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			((ProgressDialog)dialog).setMessage(getString(R.string.ftp_transfer_progress_upload));
			dialog.setCancelable(false);
			break;
		case DIALOG_FTP_DOWNLOAD:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			((ProgressDialog)dialog).setMessage(getString(R.string.ftp_transfer_progress_download));
			dialog.setCancelable(false);
			break;
		}

		return dialog;
	}

	/**
	 * Android calls this before each showing, not only the first, so each showing of a progress
	 * dialog starts a new task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == DIALOG_FTP_UPLOAD) {
			new UploadTask(this).execute((ProgressDialog) dialog);
		} else if (id == DIALOG_FTP_DOWNLOAD) {
			new DownloadTask(this).execute((ProgressDialog) dialog);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stop();
	}

	/**
	 * If encryption throws, the password is not written, but the other fields are still committed.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		preferencesEditor.putString(getString(R.string.prefkey_ftp_server), serverText.getText().toString());
		preferencesEditor.putString(getString(R.string.prefkey_ftp_port), portText.getText().toString());
		preferencesEditor.putString(getString(R.string.prefkey_ftp_directory), directoryText.getText().toString());
		preferencesEditor.putString(getString(R.string.prefkey_ftp_user), userText.getText().toString());
		preferencesEditor.putBoolean(getString(R.string.prefkey_ftp_passive_mode), passiveModeCheckBox.isChecked());
		try {
			preferencesEditor.putString(getString(R.string.prefkey_ftp_password),
					AesCipher.encryptString("YOUR_ENCRYPTION_KEY", passwordText.getText().toString()));
		} catch (Exception e) {
		}
		preferencesEditor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView("/" + getLocalClassName());
		// The editor that onPause uses is created here, which the lifecycle order onResume before
		// onPause makes available.
		preferences = AppUtils.getDefaultPreferences(this);
		preferencesEditor = preferences.edit();

		serverText.setText(preferences.getString(getString(R.string.prefkey_ftp_server), ""));
		portText.setText(preferences.getString(getString(R.string.prefkey_ftp_port), ""));
		directoryText.setText(preferences.getString(getString(R.string.prefkey_ftp_directory), ""));
		userText.setText(preferences.getString(getString(R.string.prefkey_ftp_user), ""));
		// Passive mode defaults to on when nothing was stored.
		passiveModeCheckBox.setChecked(preferences.getBoolean(getString(R.string.prefkey_ftp_passive_mode), true));

		try {
			// If decryption throws, the password field keeps its earlier text.
			passwordText.setText(AesCipher.decryptString("YOUR_ENCRYPTION_KEY", preferences.getString(
					getString(R.string.prefkey_ftp_password), "")));
		} catch (Exception e) {
		}

		// Called explicitly after the restored text is set so the buttons match the loaded values.
		updateButtonsEnabled();
	}
}
