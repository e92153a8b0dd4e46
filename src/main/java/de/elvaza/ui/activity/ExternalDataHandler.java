/*
 * Drives the CSV import and export screen. onCreate picks the mode from the IMPORTMODE extra,
 * resolves the CSV file and image folder under the public Downloads directory and enables the
 * controls from what it finds there. Confirmation dialogs then lead to showImportProgress or
 * showExportProgress. onPrepareDialog starts an ImportThread or ExportThread on the shared
 * progressHandler, and that thread calls runImport/runExport and the image copy methods. Those
 * methods report through postProgress, and a failure leaves resultMessage, which onDestroy shows
 * as a toast.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.database.model.GameTableSchema;
import de.elvaza.database.model.MetadataTableSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ExternalDataHandler extends Activity{
	
	private DatabaseHelper dbHelper;
	
	/**
	 * Filled from dbHelper.getSchema() in onCreate; runImport inserts into its table name and
	 * drops it in restore mode, and runExport queries it.
	 */
	private GameTableSchema table;
	
	/**
	 * Filled from dbHelper.getTable() in onCreate; it is only used to drop that table in restore
	 * mode.
	 */
	private MetadataTableSchema schema;
	
	private SQLiteDatabase db;
	
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Taken from the IMPORTMODE intent extra. It chooses the file names, the texts, what the
	 * checkbox sets and which confirmation buttonClicked shows. Without the extra the screen
	 * exports.
	 */
	boolean importMode = false;
	
	/**
	 * Set only when runImport or runExport fails, and shown as a centered toast in onDestroy.
	 */
	String resultMessage;
	
	private File downloadDir;
	
	private File noMediaFile;
	
	private File csvFile;
	
	private File imagesRoot;
	
	private File imagesFolder;
	
	/**
	 * In import mode true when the CSV file exists; in export mode false only if the empty file
	 * could not be created. It enables the start button.
	 */
	private boolean csvAvailable;
	
	/**
	 * Enables the checkbox: in import mode the images folder must be a directory, in export mode
	 * it must be writable.
	 */
	boolean imagesAvailable;
	
	/**
	 * Set by the checkbox in import mode; when true, runImport drops the tables before loading the
	 * file.
	 */
	boolean restoreMode;
	
	/**
	 * Set by the checkbox in export mode; it picks the progress text of dialog 2.
	 */
	boolean exportImages;
	
	ProgressDialog progressDialog;
	
	private Message message;
	
	/**
	 * Each message carries the maximum in arg1 and the progress in arg2. It is handed to the
	 * worker threads started in onPrepareDialog.
	 */
	private final Handler progressHandler = new ExternalDataProgressHandler(this);
	
	private ImportThread importTask;
	
	private ExportThread exportTask;
	
	
	/**
	 * Final yes/no before the import; the choice goes to RestoreConfirmListener or
	 * RestoreCancelListener.
	 */
	final void showImportConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.external_data_handler_import_confirmation_final))
		.setCancelable(false)
		.setPositiveButton(getString(android.R.string.yes), new RestoreConfirmListener(this))
		.setNegativeButton(getString(android.R.string.no), new RestoreCancelListener(this));			
		final AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/** Sends the progress through the handler, so it can be called from a worker thread. **/
	private void postProgress(int max, int progress) {
		message = progressHandler.obtainMessage();
		message.arg1 = max;
		message.arg2 = progress;
		
		progressHandler.sendMessage(message);
	}
	
	/**
	 * Runs on a worker thread. The file must start with four rows of column names, labels, types
	 * and defaults. Columns not yet known are added, and every later row is inserted through one
	 * compiled INSERT.
	 */
	final void runImport(Handler handler) {
		tracker.trackEvent("db_transaction", "import_executed", getLocalClassName(), 0);
		try {	
			
			// Opened before the restore drops, so the drops and all inserts made on db are rolled
			// back when setTransactionSuccessful is never reached.
			db.beginTransaction();
			
			int linesTotal = AppUtils.countLines(csvFile);
			
			// Four header rows plus at least one data row; a file holding only the headers counts
			// 4 and is rejected.
			if (linesTotal < 5)
				throw new Exception("Nothing to import!");			
			
			if (restoreMode) {
				db.execSQL(table.buildDropTableSql());
				db.execSQL(schema.buildDropTableSql());
				
				// Rebuilds the table from the base columns only; the header loop below then adds
				// every file column back through addColumn.
				dbHelper.createTable(db, dbHelper.getSchema().buildBaseColumns());
			}
				
			
			// Semicolon-separated fields with double-quote quoting, the same settings runExport
			// writes with.
			CSVReader csvReader = new CSVReader(new FileReader(csvFile.getAbsolutePath()), ';', '"');
			
			String[] names = csvReader.readNext();
			String[] labels = csvReader.readNext();
			String[] types = csvReader.readNext();
			String[] defaults = csvReader.readNext();
			
			if (!(labels.length == names.length && types.length == names.length && defaults.length == names.length))
				throw new Exception("The first four lines containing column-names, -labels, -types and -defaults don't have the same length.");
			
			// The title column must come first, just as runExport always writes it first.
			if (!"title".equals(names[0]))
				throw new Exception("The first column has to be the Title-column!");
			
			HashMap<String, ColumnSpec> columns = dbHelper.getColumnMap();
			
			HashSet<Integer> imageMarkers = new HashSet<Integer>();
			
			for (int i=0; i<names.length; i++) {
				// A column that already exists keeps its stored spec, so the file's label, type
				// and default apply only to new columns. An unknown type name makes
				// ColumnType.valueOf throw, which ends the import.
				if (!columns.containsKey(names[i])) {	
					ColumnSpec newSpec = dbHelper.newColumn();
					newSpec.name = names[i];
					newSpec.label = labels[i];
					newSpec.type = ColumnType.valueOf(types[i]);
					newSpec.defaultValue = defaults[i];
					
					dbHelper.addColumn(newSpec, false);
				}
				
				// Image columns are tracked by position, because the data rows are matched to the
				// header by index.
				if (ColumnType.valueOf(types[i]) == ColumnType.image)
					imageMarkers.add(i);
			}
			
			String[] placeholders = new String[names.length];
			String[] quotedNames = new String[names.length];
			
			for (int i=0;i<placeholders.length;i++) {
				placeholders[i] = "?";
				// Names are quoted so that a name from the file is always treated as an
				// identifier. Only the values go in as bound parameters.
				quotedNames[i] = quoteIdentifier(names[i]);
			}
			
			
			StringBuilder sbInsert = new StringBuilder()
			.append("INSERT INTO ")
			.append(table.getTableName())
			.append(" (")
			.append(TextUtils.join(", ", quotedNames))
			.append(") VALUES (")
			.append(TextUtils.join(", ", placeholders))
			.append(")");
			
			// Compiled once and reused for every row; clearBindings keeps values from the previous
			// row out of the next one.
			SQLiteStatement insertStmt = db.compileStatement(sbInsert.toString());
			
			String[] values;
			String value;
			
			int lineCount = 1;
			
			while((values = csvReader.readNext()) != null) {
				postProgress(linesTotal, lineCount++);				
				// Columns a short row leaves out are NULL; fields past the header are dropped.
				insertStmt.clearBindings();
				for (int i=0; i<values.length && i<names.length; i++) {
					
					
					value = values[i];
					
					// runExport writes bare file names, so a value like cover.png is turned back
					// into imagesRoot/cover.png.
					if (imageMarkers.contains(i) && !TextUtils.isEmpty(value)) {				
						value = imagesRoot + File.separator + value;
					}
					
					// An empty field is stored as NULL, which runExport writes back out as an
					// empty string. SQLite bind indices start at 1, hence i+1.
					if (TextUtils.isEmpty(value))
						insertStmt.bindNull(i+1);
					else
						insertStmt.bindString(i+1, value);
						
				}
				insertStmt.execute();
			}
			
			// The MAX_VALUE pair is the end marker for this phase; the catch block below also
			// sends it, so a failure ends the progress dialog too.
			postProgress(Integer.MAX_VALUE, Integer.MAX_VALUE);
			
			csvReader.close();			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception, including a column-count mismatch or an unknown type, becomes the
			// toast text shown when the activity is destroyed.
			resultMessage = getString(R.string.external_data_handler_import_failed, e.getMessage());
			postProgress(Integer.MAX_VALUE, Integer.MAX_VALUE);
		} finally {
			db.endTransaction();
		}		
	}
	
	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so my"col becomes
	 * "my""col".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Copies the regular files directly inside srcFolder into destFolder; subfolders are skipped.
	 * A file of the same name in the destination is overwritten. If the folder is missing or
	 * empty, no progress is posted at all.
	 */
	private void copyFiles(File srcFolder, File destFolder, Handler handler) {
		File[] files = srcFolder.listFiles();
		
		if (files != null && files.length > 0 ) {			
			for (int i=0; i<files.length; i++) {
				if (files[i].isFile()) {
					try {
						AppUtils.copyStream(
								new FileInputStream(files[i]),
								new FileOutputStream(new File(destFolder.getAbsolutePath(), files[i].getName())));
					} catch (FileNotFoundException e) {
						
					}
				}
				
				postProgress(files.length, i+1);
			}
			postProgress(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}
	
	final void showImportProgress() {
		// Dialog 1 is built in onCreateDialog; onPrepareDialog starts a new ImportThread every
		// time it is shown.
		showDialog(1);
	}
	
	final void importImages(Handler handler) {
		// Import copies from the download folder into the private images directory; exportImages
		// copies the other way.
		copyFiles(imagesFolder, imagesRoot, handler);
	}
	
	final void showExportProgress() {
		showDialog(2);
	}
	
	/**
	 * Writes the same four header rows runImport expects, then one row per record. The title comes
	 * first, followed by the visible columns in the column map's iteration order.
	 */
	final void runExport(Handler handler) {
		tracker.trackEvent("db_transaction", "export_executed", getLocalClassName(), 0);
		try {
			
			// An existing export is replaced, so rows from an earlier run never remain.
			if (csvFile.exists()) {
				csvFile.delete();
				csvFile.createNewFile();
			}
			
			CSVWriter csvWriter = new CSVWriter(new FileWriter(csvFile.getAbsolutePath()), ';', '"');

			
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> labels = new ArrayList<String>();
			ArrayList<String> types = new ArrayList<String>();
			ArrayList<String> defaults = new ArrayList<String>();
			
			ArrayList<ColumnSpec> exportList = new ArrayList<ColumnSpec>();
			
			HashMap<String, ColumnSpec> columns = dbHelper.getColumnMap();
			
			HashSet<String> imageMarkers = new HashSet<String>();
			
			exportList.add(columns.get("title"));
			
			for (ColumnSpec spec : columns.values()) {				
				if (spec.visible && !spec.name.equals("title")) {
					exportList.add(spec);
				}
					
				// Image columns are collected from all specs; only those that are exported ever
				// show up in the cursor.
				if (spec.type == ColumnType.image)
					imageMarkers.add(spec.name);
				
			}
					
			for (ColumnSpec spec : exportList) {
				names.add(spec.name);
				labels.add(spec.label);
				types.add(spec.type.toString());
				defaults.add(spec.defaultValue);
			}
			
			csvWriter.writeNext(names.toArray(new String[names.size()]));
			csvWriter.writeNext(labels.toArray(new String[labels.size()]));
			csvWriter.writeNext(types.toArray(new String[types.size()]));
			csvWriter.writeNext(defaults.toArray(new String[defaults.size()]));
			
			// The projection is the header's name list, so the cursor columns line up with the
			// header by index.
			Cursor c = db.query(table.getTableName(), names.toArray(new String[names.size()]), null, null, null, null, null);
			
			
			if (c.moveToFirst()) {		
				int lineCount = 1;	
				int colCount = c.getColumnCount();

				do {
					postProgress(c.getCount(), lineCount++);					
					ArrayList<String> values = new ArrayList<String>();
					
					for (int i=0;i<colCount;i++) {
						if (c.isNull(i))
							values.add("");
						else if (imageMarkers.contains(c.getColumnName(i)))
							values.add(new File(c.getString(i)).getName());
						else
							values.add(c.getString(i));
					}
						
					csvWriter.writeNext(values.toArray(new String[values.size()]));
					
				} while(c.moveToNext());
			}
			// Also sent for an empty collection, so the progress dialog always ends.
			postProgress(Integer.MAX_VALUE, Integer.MAX_VALUE);	
			c.close();
			
			csvWriter.close();
		} catch (Exception e) {
			// A half-written file is removed, so a failed export leaves no CSV behind.
			csvFile.delete();
			resultMessage = getString(R.string.external_data_handler_export_failed, e.getMessage());
			postProgress(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}
	
	final void exportImages(Handler handler) {
		copyFiles(imagesRoot, imagesFolder, handler);
	}	
	
	/**
	 * Target of the start button; it asks for confirmation of an import, a restore or an export.
	 * The chosen path continues in the listener classes.
	 */
	public void buttonClicked(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (importMode)
			builder.setMessage(restoreMode ? getString(R.string.external_data_handler_import_confirmation_restore) : getString(R.string.external_data_handler_import_confirmation_import))
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.yes), new ExternalDataConfirmListener(this))
			.setNegativeButton(getString(android.R.string.no), new ImportCancelListener(this));
		else
			builder.setMessage(getString(R.string.external_data_handler_export_confirmation_export))
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.yes), new ExportStartListener(this))
			.setNegativeButton(getString(android.R.string.no), new ExportCancelListener(this));
			
		final AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * The single checkbox sets restoreMode when importing and exportImages when exporting; turning
	 * restore on also shows a warning.
	 */
	public void checkboxClicked(View view) {
		CheckBox cb = (CheckBox)findViewById(R.id.external_data_handler_checkbox);
		
		boolean checked = cb.isChecked();
			
		if (importMode) {
			restoreMode = checked;
			
			if (restoreMode) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.external_data_handler_import_restore_warning_text))
				.setCancelable(false)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.external_data_handler_import_restore_warning_title))
				.setNeutralButton(getString(android.R.string.yes), new RestoreWarningListener(this));
				
				final AlertDialog alert = builder.create();
				alert.show();	
			}
		} else
			exportImages = checked;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_data_handler);
		getWindow().setBackgroundDrawableResource(R.color.black);
		
		tracker = AnalyticsManager.getTracker(this);
				
		dbHelper = new DatabaseHelper(this);
				
		// table and schema are read from the helper here, before any import or export can run.
		db = dbHelper.getReadableDatabase();		
		table = dbHelper.getSchema();		
		schema = dbHelper.getTable();	
		
		imagesRoot = getApplicationContext().getDir("images", Context.MODE_PRIVATE);
		// The folder name is the app name in lower case, under the public Downloads directory.
		downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + getString(R.string.app_name).toLowerCase());
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey("IMPORTMODE"))
				importMode = extras.getBoolean("IMPORTMODE");
		}
		
		setTitle(getTitle() + AppUtils.getTitleSeparator(this) + getString(importMode ? R.string.title_external_data_handler_import : R.string.title_external_data_handler_export));
		
		
		if (!downloadDir.exists())
			downloadDir.mkdirs();
		
		// The empty .nomedia marker tells the Android media scanner to skip this folder; failing
		// to create it is ignored.
		noMediaFile = new File(downloadDir + File.separator + ".nomedia");
		
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				
			}
		}
		
		csvFile = new File(downloadDir.getAbsolutePath() + File.separator + (importMode ? "import.csv" : "export.csv"));
		imagesFolder = new File(downloadDir.getAbsolutePath() + File.separator + (importMode ? "import_images" : "export_images"));
		
		// Import only checks what exists; export creates the file and the folder up front so that
		// it can test whether they are writable.
		if (importMode) {
			csvAvailable = csvFile != null && csvFile.exists();
			imagesAvailable = !(imagesFolder == null || !imagesFolder.exists() || !imagesFolder.isDirectory());
		} else {
			csvAvailable = true;

			try {
				if (!csvFile.exists())
					csvFile.createNewFile();				
			} catch (IOException e) {
				csvAvailable = false;
			}
			
			if (!imagesFolder.exists())
				imagesFolder.mkdirs();
			
			imagesAvailable = imagesFolder.canWrite();
		}
		
		
		((TextView)findViewById(R.id.external_data_handler_info)).setText(importMode ? R.string.external_data_handler_import_info : R.string.external_data_handler_export_info);
		((ImageView)findViewById(R.id.external_data_handler_csv_indicator)).setImageResource(csvAvailable ? R.drawable.presence_online : R.drawable.presence_offline);
		((TextView)findViewById(R.id.external_data_handler_csv_file)).setText(csvFile.getAbsolutePath());	
		((ImageView)findViewById(R.id.external_data_handler_images_indicator)).setImageResource(imagesAvailable ? R.drawable.presence_online : R.drawable.presence_offline);
		((TextView)findViewById(R.id.external_data_handler_images_dir)).setText(imagesFolder.getAbsolutePath() + File.separator);
		
		((CheckBox)findViewById(R.id.external_data_handler_checkbox)).setText(getString(importMode ? R.string.external_data_handler_import_restore_mode : R.string.external_data_handler_export_images_mode));
		((CheckBox)findViewById(R.id.external_data_handler_checkbox)).setEnabled(imagesAvailable);
		
		((Button)findViewById(R.id.external_data_handler_start)).setText(importMode ? getString(R.string.external_data_handler_import_button) : getString(R.string.external_data_handler_export_button));
		((Button)findViewById(R.id.external_data_handler_start)).setEnabled(csvAvailable);

	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		
		switch(id) {
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(csvAvailable && imagesAvailable ? R.string.external_data_handler_import_progress_text_data_and_images
					: R.string.external_data_handler_import_progress_text_data));
			
			dialog = progressDialog;
			break;
		case 2:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(exportImages ? R.string.external_data_handler_export_progress_text_data_and_images
					: R.string.external_data_handler_export_progress_text_data));
			
			dialog = progressDialog;
			break;
		}
		
		return dialog;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        dbHelper.close();
        tracker.dispatch();
    	
        // The failure message is only shown now, once the activity goes away.
        if (resultMessage != null)
            AppUtils.showCenteredToast(getApplicationContext(), resultMessage);
        
    	AppUtils.cleanupCache(getApplicationContext(), getDir("images", Context.MODE_PRIVATE));
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    	
    	switch(id) {
    	case 1:
    		importTask = new ImportThread(this, progressHandler);
    		importTask.start();
    		break;
    	case 2:
    		exportTask = new ExportThread(this, progressHandler);
    		exportTask.start();
    		break;
    	}
    	
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        tracker.trackPageView("/" + getLocalClassName());
    }
	
	
}
