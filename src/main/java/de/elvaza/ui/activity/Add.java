/*
 * Screen for entering a new record, or editing one when started with an ID extra, with one list
 * row per column and a widget chosen by column type. Image, date and suggestion rows get request
 * codes from setupListener. Those codes act as dialog ids, which onCreateDialog looks up in three
 * maps to build an image-source picker, a date picker or a suggestion list. Media-store and camera
 * images go into the cache directory, and saveRecord moves every image into the private images
 * directory before writing. Values of an unsaved new record are stored as "___"-prefixed
 * preferences when the activity is destroyed and applied on the next new-record start.
 */
package de.elvaza.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.BitmapLoader;
import de.elvaza.BitmapLruCache;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnWithValue;
import de.elvaza.database.model.ValueMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public class Add extends ListActivity {
	BitmapLruCache bitmapCache;

	/**
	 * One entry per column in the order given by toSortedArray; row positions index this array,
	 * and its values are what is saved, drafted and kept in the instance state.
	 */
	ColumnWithValue[] fields;
	
	FieldRowAdapter adapter;
	
	/**
	 * Each setupListener call takes the next number, so rebinding a row registers a fresh code;
	 * starting at 100 keeps these ids apart from the fixed dialog id 0.
	 */
	int nextRequestCode = 100;
	
	// Position auf die das Bild gespeichert wird
	private int mediaStorePosition, cameraPosition, googlePosition;

	/**
	 * -1 means a new record; onCreate sets it from the ID extra and isEditing tests it.
	 */
	private long recordId = -1;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	int imageWidth, imageHeight;

	// Mapping von requestCodes auf Rows, die Bilder darstellen
	private final HashMap imageRequests = new HashMap();

	// requestcode -> rowindex
	private final HashMap dateRequests = new HashMap();

	// requestcode -> rowindex
	final HashMap suggestionRequests = new HashMap();

	private DatabaseHelper database;

	/**
	 * bindValue checks this list so that a path is not queued for loading twice.
	 */
	List pendingImages = Collections
			.synchronizedList(new ArrayList());

	/**
	 * Today's date from initDate, used as the starting date of every date picker.
	 */
	private int year;
	private int month;
	private int day;

	// Mapping von content uris zu eindeutigen identifikatoren
	private final HashMap pickedUriNames = new HashMap();

	private Toast toast;
	
	private Button saveButton;

	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	/**
	 * Set only after a successful insert; while false for a new record, onDestroy keeps the values
	 * as a draft.
	 */
	private boolean saved = false;
	
	/**
	 * Returns the row's value widget for the column type, or the row view itself for a type the
	 * switch does not handle.
	 */
	View findRowView(View rowView, ColumnType type) {
		switch (type) {
		case text:
			return rowView.findViewById(R.id.add_row_text);
		case timestamp:
			return rowView.findViewById(R.id.add_row_timestamp);
		case bool:
			return rowView.findViewById(R.id.add_row_bool);
		case real:
			return rowView.findViewById(R.id.add_row_real);
		case image:
			return rowView.findViewById(R.id.add_row_image);
		}
		return rowView;
	}

	/**
	 * Thumbnails take 30% of each display side; for example, a 480x800 display gives width 144 and
	 * height 240, and the cache capacity is derived from that size.
	 */
	private void initWindowSizes() {
		Display display = getWindowManager().getDefaultDisplay();
		imageHeight = (int) Math.round(display.getHeight() * 0.3);
		imageWidth = (int) Math.round(display.getWidth() * 0.3);

		int maxBitmaps = AppUtils.getMaxBitmapCount(this, imageWidth,
				imageHeight);
		bitmapCache = new BitmapLruCache(maxBitmaps);
	}

	/**
	 * All values are held as strings: bool is checked for "1", and a timestamp is reformatted for
	 * display. A null value, or an image path whose file is missing, leaves the widget unchanged.
	 */
	void bindValue(View valueView, ColumnWithValue field) {
		if (field.value != null) {
			switch (field.type) {
			case text:
			case real:
				((EditText) valueView).setText((String) field.value);
				break;
			case timestamp:
				String rawDate = (String) field.value;
				((EditText) valueView).setText(AppUtils.reformatDateString(
						getApplicationContext(), rawDate));
				break;
			case bool:
				((CheckBox) valueView)
						.setChecked(Integer.parseInt((String) field.value) == 1);
				break;
			case image:
				String imagePath = (String) field.value;
				if (new File(imagePath).exists()) {
					Bitmap bitmap = bitmapCache.get(imagePath);
					if (bitmap == null) {
						((ImageView) valueView).setImageDrawable(null);
						// Skips a path that is already being loaded, or that failed to load (its
						// cached value is null), so that rebinding a row does not start the load
						// again; a rejected execution just leaves the image blank.
						if (!pendingImages.contains(imagePath) && !bitmapCache.containsKey(imagePath)) {
							try {
								new FetchTask(this).execute(imagePath);
							} catch (RejectedExecutionException e) {
							}
						}
					} else {
						((ImageView) valueView).setImageBitmap(bitmap);
					}
				}
				break;
			}
		}
	}

	/**
	 * The request code is recorded against the row position, and onCreateDialog maps the same
	 * number back to that row when it is used as a dialog id. A bool row consumes a code but only
	 * gets a checkbox listener.
	 */
	final void setupListener(View valueView, ColumnWithValue field,
			int position) {
		int requestCode = nextRequestCode++;
		switch (field.type) {
		case image:
			imageRequests.put(requestCode, position);
			valueView.setOnClickListener(makeClickListener(requestCode));
			((LinearLayout) valueView.getParent()).setOnClickListener(makeClickListener(requestCode));
			break;
		case timestamp:
			dateRequests.put(requestCode, position);
			valueView.setOnClickListener(makeClickListener(requestCode));
			break;
		case bool:
			valueView.setOnClickListener(new CheckBoxClickListener(this, position));
		}
	}

	private void initDate() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The array order gives each choice its index in the single-choice list (media store, camera,
	 * Google image search, no image), and -1 leaves none preselected.
	 */
	private AlertDialog createImageSourceDialog(final int position) {
		ImageSource[] imageSources = new ImageSource[4];
		imageSources[0] = new ImageSource(this, R.drawable.ic_menu_archive,
				getString(R.string.image_source_mediastore));
		imageSources[1] = new ImageSource(this, R.drawable.ic_menu_camera,
				getString(R.string.image_source_camera));
		imageSources[2] = new ImageSource(this, R.drawable.ic_menu_gallery,
				getString(R.string.image_source_google_images));
		imageSources[3] = new ImageSource(this,
				R.drawable.ic_menu_close_clear_cancel,
				getString(R.string.image_source_no_image));
		ImageSourceAdapter imageSourceAdapter = new ImageSourceAdapter(this,
				this, imageSources);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.image_source);
		builder.setSingleChoiceItems(imageSourceAdapter, -1,
				new PickerDialogListener(this, position));
		return builder.create();
	}

	/**
	 * Must run before loadRecord, the draft values or onRestoreInstanceState, because all of them
	 * fill these same field objects.
	 */
	private void loadFields() {
		ValueMap map = database.newRecord();
		fields = map.toSortedArray();
		adapter = new FieldRowAdapter(this, this, R.layout.add_row, fields);
		setListAdapter(adapter);
	}

	/**
	 * Returns null when the column has no recent values; onCreateDialog then shows a toast instead
	 * of a dialog.
	 */
	private AlertDialog createSuggestionDialog(final int position) {
		final AlertDialog dialog;
		String[] suggestions = database
				.getRecentDistinctValues(fields[position].name);
		if (suggestions != null && suggestions.length != 0) {
			// Dialog zusammenbauen
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.suggestions_menutitle));
			builder.setItems(suggestions, new SuggestionDialogListener(this,
					position, suggestions));
			dialog = builder.create();
		} else {
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Returns false when no column is named "title"; a title of "  " trims to "" and also returns
	 * false.
	 */
	private boolean hasTitleValue() {
		for (ColumnWithValue field : fields) {
			if ("title".equals(field.name)) {
				// Only the first field named "title" counts; a null or blank value blocks saving.
				return field.value != null && !"".equals(field.value.toString().trim());
			}
		}
		return false;
	}
	
	private View.OnClickListener makeClickListener(int requestCode) {
		return new ShowDialogListener(this, requestCode);
	}
	
	/**
	 * Each existing image outside the private images directory is copied there under the same file
	 * name. The field then points at the copy and the source is deleted. A file that cannot be
	 * opened keeps its old path.
	 */
	private void copyImagesToCache() {
		for (ColumnWithValue field : fields) {
			if (field.type == ColumnType.image && field.value != null) {
				String imagePath = (String) field.value;
				if (new File(imagePath).exists()) {
					File imageCacheDir = getDir("images", MODE_PRIVATE); 
					File sourceFile = new File(imagePath);
					if (!sourceFile.getAbsolutePath().startsWith(imageCacheDir.getAbsolutePath())) {
						File destinationFile = new File(imageCacheDir.getAbsolutePath() + File.separator + sourceFile.getName());
						FileInputStream src;
						try {
							src = new FileInputStream(sourceFile);
							FileOutputStream dst = new FileOutputStream(destinationFile);
							AppUtils.copyStream(src, dst);
							field.value = destinationFile.getAbsolutePath();
							sourceFile.delete();
						} catch (FileNotFoundException e) {
						}
					}
				}
			}
		}
	}

	final View.OnClickListener makeSuggestionListener(final int requestCode) {
		return new SuggestionClickListener(this, requestCode);
	}

	private boolean isEditing() {
		return recordId != -1;
	}

	/**
	 * Overwrites every field with the stored value for its column name, then refreshes the rows.
	 */
	private void loadRecord() {
		ValueMap record = database.getRecord(recordId);
		for (ColumnWithValue field : fields) {
			field.value = record.getValue(field.name);
		}
		adapter.notifyDataSetChanged();
	}

	final void enableSaveButton() {
		saveButton.setEnabled(true);
	}

	/**
	 * Each non-empty value is stored under "___" plus its column name, for example "___title".
	 * Null and empty values add nothing.
	 */
	private void saveDrafts() {
		for (ColumnWithValue field : fields) {
			Object val = field.value;
			if (val != null && !"".equals(val)) {
				prefsEditor.putString("___" + field.name, (String) val);
			}
		}
		prefsEditor.commit();
	}

	/**
	 * Collects each "___"-prefixed preference with the prefix cut off, so "___title" becomes
	 * "title". It removes each key as it goes, so a draft is applied only once, and it commits
	 * only when something was found.
	 */
	private HashMap loadDrafts() {
		HashMap result = new HashMap();
		HashMap all = (HashMap) prefs.getAll();
		if (all != null) {
			Set allKeys = all.keySet();
			String prefix = "___";
			for (Object key : allKeys) {
				String k = (String) key;
				if (k.startsWith(prefix)) {
					result.put(k.substring(prefix.length()), (String) all.get(k));
					prefsEditor.remove(k);
				}
			}
			if (result.size() > 0) {
				prefsEditor.commit();
			}
		}
		return result;
	}

	/**
	 * Images are moved before the ValueMap is built, so the stored paths point into the images
	 * directory. An update toasts only when a row changed. An insert starts Detail with the
	 * returned id, and only a successful insert sets saved.
	 */
	private void saveRecord() {
		copyImagesToCache();
		if (isEditing()) {
			if (database.updateRecord(recordId, new ValueMap(fields)) > 0) {
				AppUtils.showCenteredToast(Add.this,
						getString(R.string.add_record_updated));
			}
		} else {
			long insertedId = database.insertRecord(new ValueMap(fields));
			if (insertedId != -1) {
				saved  = true;
				AppUtils.showCenteredToast(Add.this,
						getString(R.string.add_record_saved));
			}
			Intent showDetailIntent = new Intent(Add.this, Detail.class);
			showDetailIntent.putExtra("ID", insertedId);
			startActivity(showDetailIntent);
		}
		finish();
	}

	/**
	 * Dialog 0 is the message that a title is required; saving goes ahead only with a non-blank
	 * title.
	 */
	public void saveRecord(View v) {
		if (!hasTitleValue()) {
			showDialog(0, null);
		} else {
			saveRecord();
		}
	}

	/**
	 * The row position is kept in a field because the result arrives later in onActivityResult,
	 * under request code 0.
	 */
	public void pickImage(int position) {
		this.mediaStorePosition = position;
		Intent in;
		in = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		in.setType("image/*");
		startActivityForResult(in, 0);
	}

	public void captureImage(int position) {
		this.cameraPosition = position;
		Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(in, 1);
	}

	/**
	 * The term comes from the "title" column; if several columns carry that name, the last one
	 * with a value wins.
	 */
	public void searchImage(int position) {
		this.googlePosition = position;
		Intent in = new Intent(this, GoogleImages.class);
		for (ColumnWithValue field : fields) {
			if ("title".equals(field.name) && field.value != null) {
				in.putExtra("SEARCH_TERM", field.value.toString());
			}
		}
		startActivityForResult(in, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Media-store and camera images are written here first; saveRecord moves them to the
		// images directory later.
		File tempDir = getCacheDir();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The camera's "data" bitmap is written under a random name, and the field takes
				// that path right after saveBitmapAsync is called.
				Bundle extras = intent.getExtras();
				Bitmap bp = (Bitmap) extras.get("data");
				File cameraImage = new File(tempDir, UUID.randomUUID().toString());
				if (bp != null) {
					BitmapLoader.saveBitmapAsync(bp,
							cameraImage, true, true);
					fields[cameraPosition].value = cameraImage.getAbsolutePath();
					adapter.notifyDataSetChanged();
					enableSaveButton();
				}
				break;
			case 0:
				// A URI path seen before reuses its earlier file name without a new copy; a new
				// one is copied under a random UUID name.
				Uri returnUri = intent.getData();
				String uriString = returnUri.getPath();
				String name = (String) pickedUriNames.get(uriString);
				if (name == null) {
					name = UUID.randomUUID().toString();
					pickedUriNames.put(uriString, name);
					File image = new File(tempDir, name);
					try {
						InputStream in = getContentResolver().openInputStream(returnUri);
						FileOutputStream out = new FileOutputStream(image);
						AppUtils.copyStream(in, out);
					} catch (FileNotFoundException e) {
						// Nothing was copied: the field keeps its value.
						pickedUriNames.remove(uriString);
						break;
					}
				}
				fields[mediaStorePosition].value = tempDir.getAbsolutePath() + File.separator + name;
				adapter.notifyDataSetChanged();
				enableSaveButton();
				break;
			case 2:
				// GoogleImages returns the file path in EXTRA_DOWNLOADED_IMAGE; an empty or
				// missing path leaves the field unchanged.
				String path = intent.getExtras().getString("EXTRA_DOWNLOADED_IMAGE");
				if (!TextUtils.isEmpty(path)) {
					fields[googlePosition].value = path;
					adapter.notifyDataSetChanged();
					enableSaveButton();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mainTitle = getTitle().toString();
		setTitle(mainTitle + AppUtils.getTitleSeparator(this) + getString(R.string.title_add));
		setContentView(R.layout.add);

		tracker = AnalyticsManager.getTracker(this);
		database = new DatabaseHelper(this);
		prefs = AppUtils.getDefaultPreferences(this);
		prefsEditor = prefs.edit();
		toast = AppUtils.makeCenteredToast(this);
		saveButton = (Button) findViewById(R.id.add_save_button);

		// The bitmap cache must exist before loadFields binds rows, since bindValue reads it for
		// image rows.
		initWindowSizes();
		initDate();
		loadFields();

		Bundle extras = getIntent().getExtras();
		// Drafts are applied only to new records, which matches onDestroy saving them only when
		// not editing.
		if (extras != null && extras.containsKey("ID")) {
			// Edit fields/load data for drawn record
			setTitle(mainTitle + AppUtils.getTitleSeparator(this) + getString(R.string.title_edit));
			recordId = extras.getLong("ID");
			loadRecord();
		} else {
			// Fill fields with drafts (if exists)
			HashMap drafts = loadDrafts();
			if (drafts != null && drafts.size() > 0) {
				for (ColumnWithValue field : fields) {
					String draft = (String) drafts.get(field.name);
					if (draft != null) {
						field.value = draft;
					}
				}
				adapter.notifyDataSetChanged();
				enableSaveButton();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		if (dateRequests.containsKey(id)) {
			int rowindex = (Integer) dateRequests.get(id);
			DatePickerDialog.OnDateSetListener lstnr = new DateSetListener(
					this, rowindex);
			dialog = new DatePickerDialog(this, lstnr, year, month, day);
			// The negative button is wired to ClearValueListener for this row, not only to closing
			// the dialog.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new ClearValueListener(this, rowindex));
		} else if (imageRequests.containsKey(id)) {
			int rowindex = (Integer) imageRequests.get(id);
			dialog = createImageSourceDialog(rowindex);
		} else if (suggestionRequests.containsKey(id)) {
			int position = (Integer) suggestionRequests.get(id);
			dialog = createSuggestionDialog(position);
			if (dialog == null) {
				// The previous toast is cancelled and replaced, so repeated taps show the message
				// at once rather than queueing.
				toast.cancel();
				toast = AppUtils.makeCenteredToast(this);
				toast.setText(R.string.suggestions_none_available);
				toast.show();
			}
		} else {
			switch (id) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.add_title_empty));
				builder.setPositiveButton(getString(android.R.string.ok), null);
				builder.setCancelable(false);
				dialog = builder.create();
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A new record that was not inserted, including a failed insert, has its values kept as a
		// draft.
		if (!saved && !isEditing()) {
			saveDrafts();
		}
		database.close();
		tracker.dispatch();
		AppUtils.cleanupCache(getApplicationContext(), getDir("images", MODE_PRIVATE));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Every field was saved, a cleared one as null, so the restored values replace what
		// loading in onCreate gave them.
		for (ColumnWithValue field : fields) {
			if (savedInstanceState.containsKey(field.name)) {
				field.value = savedInstanceState.getString(field.name);
			}
		}
		// These positions are restored because onActivityResult writes into fields at them, so a
		// picker started before recreation fills the right row.
		mediaStorePosition = savedInstanceState.getInt("positionForMediaStoreImage");
		cameraPosition = savedInstanceState.getInt("positionForCameraImage");
		googlePosition = savedInstanceState.getInt("positionForGoogleImagesImage");
		saveButton.setEnabled(savedInstanceState.getBoolean("saveButtonEnabled"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView("/" + getLocalClassName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every value is stored under its column name as a string, with null included, so
		// restoring can replace it. The three image positions and the save button state are kept
		// as well.
		for (ColumnWithValue field : fields) {
			outState.putString(field.name, (String) field.value);
		}
		outState.putInt("positionForMediaStoreImage", mediaStorePosition);
		outState.putInt("positionForCameraImage", cameraPosition);
		outState.putInt("positionForGoogleImagesImage", googlePosition);
		outState.putBoolean("saveButtonEnabled", saveButton.isEnabled());
		super.onSaveInstanceState(outState);
	}
}
