package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.BitmapLruCache;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ImageRecord;
import de.elvaza.database.model.TitleComparator;
import de.elvaza.database.model.ColumnPositionComparator;
import de.elvaza.database.model.ColumnSpec;
import de.elvaza.database.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Activity to show the pictures of the current database in either
 * a gallery-like or gridview-like representation, depending on the user
 * preferences.
 */
public class Gallery extends Activity {

	/** List holding all records suitable to read images from. */
	ImageRecord[] imageRecords = new ImageRecord[0];

	/** List containing all index views. */
	View[] indexViews = new View[0];

	/**
	 * Map of each char for a starting reference object to the position in the
	 * image records.
	 */
	LinkedHashMap<String, Integer> indexOffsets;

	/** Map of a position in an array containing all views to its label. */
	LinkedHashMap<Integer, String> indexLabels;

	/**
	 * Map of a label to the position in an array containing all index views.
	 */
	LinkedHashMap<String, Integer> labelPositions;

	/** Available image entries. */
	ColumnSpec[] imageEntries;

	/** Labels for the available image entries. */
	private CharSequence[] fieldNames;

	/** Array indicating the selection state of the image entries. */
	boolean[] fieldChecked;

	/** Adapter for the images to show on that gallery. */
	private GalleryAdapter imageListAdapter;

	/** Adapter for the grid view component. */
	private GalleryAdapter gridAdapter;

	/** Adapter for the index to display on that gallery. */
	private IndexAdapter indexAdapter;

	/** {@link android.widget.Gallery} for showing the images picked. */
	android.widget.Gallery imageGallery;

	/** Title view of the gallery. */
	TextView titleView;

	/** {@link android.widget.Gallery} for displaying the available indexes. */
	android.widget.Gallery indexGallery;

	/** Layout for the gallery. */
	private LinearLayout galleryLayout;

	/** View for the gridview. */
	private LinearLayout gridLayout;

	/** View to show if there are no images available. */
	private LinearLayout noImagesLayout;

	/** Component for showing images in a grid. */
	private GridView gridView;

	/** Database connection. */
	private DatabaseHelper database;

	/** Preferences to behave correct. */
	SharedPreferences prefs;

	/** Task to get the current scroll state. */
	private ScrollStateTask scrollStateTask;

	/** Task for cancelling running image load threads. */
	CancelImageTasksTask cancelTask;

	/**
	 * True once the gallery has settled; ScrollStateTask keeps it current while it runs.
	 */
	boolean loaded = true;
	/**
	 * Starts at the smallest long, so the first scroll comparison sees any real timestamp as
	 * later.
	 */
	long lastScrollTime = Long.MIN_VALUE;

	/**
	 * Google tracker.
	 */
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	/**
	 * Handle to indicate currently there can be several images selected.
	 */
	boolean selecting = false;

	/**
	 * <p>
	 * Indicates if the grid mode is to be used instead of the gallery mode.
	 * </p>
	 * <p>
	 * The value is set to the current view mode whenever
	 * {@link #updateViewState()} is called.
	 * </p>
	 */
	boolean gridMode;

	/** MapList holding the gridview images. */
	BitmapLruCache gridCache;
	/**
	 * Cached size information for gridview images.
	 * <p>
	 * This is set in {@link #setupImageSizes()}
	 * </p>
	 */
	int gridImageWidth, gridImageHeight;

	/** Threads collected from the gridview. */
	java.util.List<BitmapLoadTask> gridTasks = Collections
			.synchronizedList(new ArrayList<BitmapLoadTask>());

	/**
	 * Cache holding the gallery images.
	 */
	BitmapLruCache galleryCache;
	/**
	 * Cached size information for gallery images. <br/>
	 * This is set in {@link #setupImageSizes()}
	 */
	int galleryImageWidth, galleryImageHeight;

	/** Threads collected from the galleryview. */
	java.util.List<BitmapLoadTask> galleryTasks = Collections
			.synchronizedList(new ArrayList<BitmapLoadTask>());
	/** Set whenever the activity is resumed. */
	boolean pendingReload = true;

	/**
	 * Create the gallery menu.
	 * 
	 * @param menu The menu to create.
	 * @return Menu created.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_menu, menu);
		return true;
	}

	/**
	 * Destroy this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only pending or running tasks are cancelled; cancelling a finished task would do nothing
		// useful.
		if (scrollStateTask != null
				&& (scrollStateTask.getStatus().equals(AsyncTask.Status.RUNNING) ||
						scrollStateTask.getStatus().equals(
								AsyncTask.Status.PENDING))) {
			scrollStateTask.cancel(true);
		}
		if (cancelTask != null
				&& (cancelTask.getStatus().equals(AsyncTask.Status.RUNNING) ||
						cancelTask.getStatus().equals(
								AsyncTask.Status.PENDING))) {
			cancelTask.cancel(true);
		}
		// Closed after the tasks are cancelled, so nothing started here keeps using the
		// connection.
		database.close();
		tracker.dispatch();
	}

	/**
	 * <p>
	 * Action handler for the options menu.
	 * </p>
	 * <p>
	 * If the pressed item cannot be handled, the result of
	 * {@link Activity#onOptionsItemSelected(MenuItem)} is returned.
	 * </p>
	 * <p>
	 * The following actions are handled:
	 * <ol>
	 * <li>{@link R.id#gallery_choose_image_fields} to select the image fields
	 * to show in the gallery.</li>
	 * <li>{@link R.id#gallery_switch_view_mode} to switch the display mode
	 * between gridview and gallery.</li>
	 * </ol>
	 * </p>
	 * 
	 * @param item {@link MenuItem} pressed.
	 * @return Result of this operation.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.gallery_choose_image_fields:
				tracker.trackEvent("ui_interaction", "gallery_fields_chosen",
						getLocalClassName(), 0);
				// The field list is built once, on first use, and reused by later dialogs in this
				// activity.
				if (imageEntries == null) {
					imageEntries = loadImageEntries();
					fieldNames = new CharSequence[imageEntries.length];
					for (int i = 0; i < fieldNames.length; i++) {
						fieldNames[i] = imageEntries[i].label;
					}
					fieldChecked = new boolean[imageEntries.length];
				}

				// Checked states are refreshed from the preferences each time, so a stored
				// selection always wins over the previous dialog state.
				List selectedFields = Arrays.asList(selectedFieldNames());
				for (int i = 0; i < fieldChecked.length; i++) {
					fieldChecked[i] = selectedFields
							.contains(imageEntries[i].name);
				}
				// Preselect the first field if none is selected.
				boolean atLeastOneField = false;
				for (int i = 0; i < fieldChecked.length; i++) {
					if (fieldChecked[i]) {
						atLeastOneField = true;
					}
				}
				// With no stored match and at least one image field, the first field is checked,
				// so the dialog never opens empty when there is a choice.
				if (!atLeastOneField && fieldChecked.length > 0) {
					fieldChecked[0] = true;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.gallery_pick_used_image_fields));
				// The dialog writes into fieldChecked directly, so the listeners see the same
				// array the dialog shows.
				builder.setMultiChoiceItems(fieldNames, fieldChecked,
						new MultiChoiceListener(this));
				builder.setPositiveButton(android.R.string.ok,
						new SaveFieldsClickListener(this));
				builder.create().show();
				break;
			case R.id.gallery_switch_view_mode:
				tracker.trackEvent("ui_interaction", "gallery_viewmode_switched",
						getLocalClassName(), 0);
				final SharedPreferences.Editor editor = prefs.edit();
				// Stores the inverse of the current mode; updateViewState then reads it back into
				// gridMode.
				editor.putBoolean(getString(R.string.prefkey_gridview_mode),
						!gridMode
								? true
								: false);
				// commit() writes synchronously, so the following updateViewState reads the new
				// value.
				editor.commit();
				updateViewState();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Pause the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (scrollStateTask != null) {
			// Only the scroll state task is cancelled here; cancelTask keeps running until
			// onDestroy.
			scrollStateTask.cancel(true);
		}
	}

	/**
	 * Prepare the options menu.
	 * 
	 * @param menu The {@link Menu} to prepare.
	 * @return Result of this preparation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.gallery_switch_view_mode);
		// The item offers the mode that is not active: in grid mode it offers the gallery, and the
		// reverse.
		item.setTitle(getString(gridMode
				? R.string.gallery_gallery_view
				: R.string.gallery_grid_view));
		item
				.setIcon(gridMode
						? R.drawable.ic_menu_slideshow
						: R.drawable.grid);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Resume the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView("/" + getLocalClassName());
		// Marks that images must be reloaded after every resume, because the database may have
		// changed while paused.
		pendingReload = true;
		if (scrollStateTask != null) {
			// Any earlier scroll task is cancelled first, so only one is polling at a time.
			scrollStateTask.cancel(true);
		}
		scrollStateTask = new ScrollStateTask(this);
		scrollStateTask.execute();
		// Records are reloaded before the view state is set, because updateViewState decides on
		// the "no images" layout from imageRecords.
		reloadImages();
		updateViewState();
	}

	/**
	 * Materialize the components and set up data connection.
	 * 
	 * @param icicle Given {@link Bundle} with data necessary for start up.
	 */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setTitle(getTitle() + AppUtils.getTitleSeparator(this) +
				getString(R.string.title_gallery));

		tracker = AnalyticsManager.getTracker(this);
		database = new DatabaseHelper(this);
		prefs = AppUtils.getDefaultPreferences(this);

		setContentView(R.layout.gallery);

		gridLayout = (LinearLayout) findViewById(R.id.gallery_layout_for_gridview);
		galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout_for_gallery);
		noImagesLayout = (LinearLayout) findViewById(R.id.gallery_layout_for_no_images);

		indexGallery = (android.widget.Gallery) findViewById(R.id.gallery_index);
		imageGallery = (android.widget.Gallery) findViewById(R.id.gallery_images);

		titleView = (TextView) findViewById(R.id.gallery_title);
		gridView = (GridView) findViewById(R.id.gridview);

		// Sizes and caches must exist before the adapters are created, because the grid column
		// width is read from gridImageWidth.
		setupImageSizes();
		setupGridView();
		setupImageGallery();
		setupIndexGallery();
	}

	/**
	 * Compute the image sizes from the display height and create the bitmap
	 * caches for them.
	 */
	private void setupImageSizes() {
		final Display screen = getWindowManager().getDefaultDisplay();
		final int maxHeight = screen.getHeight();

		final int screenOrientation = getResources().getConfiguration().orientation;
		double factor;

		// Gallery images are square, a third of the display height; for example 800 px high gives
		// 264 by 264.
		galleryImageHeight = (int) Math.round(0.33 * maxHeight);
		galleryImageWidth = galleryImageHeight;
		galleryCache = new BitmapLruCache(
				AppUtils.getMaxBitmapCount(
						this,
						galleryImageWidth,
						galleryImageHeight));

		// Landscape uses a larger share of the now shorter height: 480 px high gives 96 px, while
		// 800 px portrait gives 100 px.
		switch (screenOrientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				factor = 0.20;
				break;
			default:
				factor = 0.125;
		}
		gridImageHeight = (int) Math.round(factor * maxHeight);
		gridImageWidth = gridImageHeight;
		gridCache = new BitmapLruCache(
				AppUtils.getMaxBitmapCount(
						this,
						gridImageWidth,
						gridImageHeight));
	}

	/**
	 * Update the view by showing up newly loaded records and correct the size
	 * of the image slider and index slider.
	 */
	final void reloadImages() {
		// The query uses the current field selection, so a changed selection takes effect on the
		// next reload.
		ImageRecord[] currentRecords = database.getImageRecords(selectedFieldNames());
		if (currentRecords != null && currentRecords.length > 0) {
			// Records are sorted by name so that buildIndex can record, for each first letter, the
			// first position where it appears.
			Arrays.sort(currentRecords, new TitleComparator());
		}
		else {
			// Null or empty results become an empty array, so adapters and index building never
			// see null.
			currentRecords = new ImageRecord[0];
		}
		imageRecords = currentRecords;
		imageListAdapter.notifyDataSetChanged();
		// The index is rebuilt after imageRecords is replaced, because its offsets point into this
		// array.
		indexViews = buildIndex();
		indexAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		// Item ids are positions, so another record at the selected position calls no listener;
		// the title and index are set for it here.
		final int selected = imageGallery.getSelectedItemPosition();
		if (selected >= 0 && selected < imageRecords.length) {
			imageGallery.getOnItemSelectedListener().onItemSelected(imageGallery,
					imageGallery.getSelectedView(), selected, selected);
		}
	}

	/**
	 * Show the layout matching the current view mode, or the "no images"
	 * layout if there are no images. Running load tasks are cancelled and
	 * cached bitmaps that are not visible any more are removed.
	 */
	void updateViewState() {
		final boolean emptyList = (imageRecords == null ||
				imageRecords.length < 1);
		noImagesLayout.setVisibility(emptyList
				? View.VISIBLE
				: View.GONE);
		gridMode = prefs.getBoolean(getString(R.string.prefkey_gridview_mode), false);

		gridLayout.setVisibility(gridMode && !emptyList ? View.VISIBLE : View.GONE);
		galleryLayout.setVisibility(!gridMode && !emptyList
				? View.VISIBLE
				: View.GONE);

		// Tasks of the view now hidden are cancelled: the grid loads through gridTasks and the
		// strip through galleryTasks.
		java.util.List<BitmapLoadTask> tasks = gridMode ? galleryTasks : gridTasks;
		for (BitmapLoadTask task : tasks) {
			task.cancel(true);
		}
		// Visible positions come from the view of the other mode than gridMode: the gallery in
		// grid mode, the grid otherwise.
		int firstVisible = gridMode ? imageGallery.getFirstVisiblePosition() : gridView
				.getFirstVisiblePosition();
		int lastVisible = gridMode ? imageGallery.getLastVisiblePosition() : gridView
				.getLastVisiblePosition();

		Object[] ids = gridMode ? galleryCache.keySet().toArray() : gridCache.keySet().toArray();
		BitmapLruCache cache = gridMode ? galleryCache : gridCache;
		// Cached bitmaps whose path is not among the visible records are evicted; the keys are
		// copied to an array first so removal does not disturb the iteration.
		for (Object id : ids) {
			boolean include = true;
			for (int i = firstVisible; i <= lastVisible && i < imageRecords.length; i++) {
				if (imageRecords[i].path.equals(id)) {
					include = false;
					break;
				}
			}
			if (include) {
				cache.remove(id);
			}
		}
	}

	/**
	 * Load the valid image fields by scanning the current table's structure.
	 * 
	 * @return Array of {@link ColumnSpec} containing image fields available in
	 *         the current database.
	 */
	private ColumnSpec[] loadImageEntries() {
		final ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

		Collection<ColumnSpec> specs = database.getColumnMap().values();
		for (ColumnSpec spec : specs) {
			// Only visible image columns can be chosen, in their column position order.
			if (spec.type == ColumnType.image && spec.visible) {
				columns.add(spec);
			}
		}
		Collections.sort(columns, new ColumnPositionComparator());

		final ColumnSpec[] result = new ColumnSpec[columns.size()];
		columns.toArray(result);
		return result;
	}

	/**
	 * Load the selected image fields of the current table.
	 * 
	 * @return Array of column names containing all selected image fields.
	 */
	private String[] selectedFieldNames() {
		final String selectedFields = prefs.getString(
				getString(R.string.prefkey_selected_image_fields), "");

		// Without a stored selection, the catalog's image field is used.
		final ArrayList<String> selection = new ArrayList<String>();
		// An empty preference means no stored choice, and the first image column of the database is
		// used alone.
		if (TextUtils.isEmpty(selectedFields)) {
			final String catalogFieldName = database.getFirstImageColumn();
			selection.add(catalogFieldName);
		}
		else {
			final String[] fields = database.getImageColumns();
			final List<String> fieldList = Arrays.asList(fields);
			// Stored names are comma separated; names that are no longer image columns in the
			// database are dropped, so the result can be empty.
			for (String field : TextUtils.split(selectedFields, ",")) {
				if (fieldList.contains(field)) {
					selection.add(field);
				}
			}
		}

		final String[] result = new String[selection.size()];
		selection.toArray(result);
		return result;
	}

	/**
	 * Get the views in the list and add functionality to it.
	 * 
	 * @return Array of views to show up.
	 */
	private View[] buildIndex() {
		indexOffsets = new LinkedHashMap<String, Integer>();
		indexLabels = new LinkedHashMap<Integer, String>();
		labelPositions = new LinkedHashMap<String, Integer>();

		// Start marker mapped to the smallest integer, so it sorts before any real record position
		// and is always the first index entry.
		final String firstString = "|\u00AB";
		indexOffsets.put(firstString, Integer.MIN_VALUE);

		/**
		 * Create the map containing the index labels and the records belonging
		 * to it.
		 */
		for (int i = 0; i < imageRecords.length; i++) {
			final String currentLabel = imageRecords[i].title;
			// Records without a label get no index entry.
			if (currentLabel == null || currentLabel.length() <= 0) {
				continue;
			}
			// Keys are the upper-cased first character, so "apple" and "Avocado" share "A". Only
			// the first position per key is kept, and that is the lowest one because the records
			// are sorted.
			final String key = String.valueOf(currentLabel.charAt(0)).toUpperCase();
			if (!indexOffsets.containsKey(key)) {
				indexOffsets.put(key, i);
			}
		}

		final String lastString = "\u00BB|";
		// End marker mapped to the largest integer and added last, so it is always the final
		// entry; LinkedHashMap keeps this insertion order.
		indexOffsets.put(lastString, Integer.MAX_VALUE);

		final View[] result = new View[indexOffsets.keySet().size()];
		int counter = 0;

		final LayoutInflater inflater = getLayoutInflater();
		for (final String key : indexOffsets.keySet()) {
			final View current = inflater.inflate(R.layout.gallery_index_item, null);
			final TextView textView = (TextView) current.findViewById(R.id.gallery_index_item);
			textView.setText(key);
			result[counter] = current;
			// Both maps are filled in the same pass, so label and position stay inverse to each
			// other.
			indexLabels.put(counter, key);
			labelPositions.put(key, counter);
			counter++;
		}
		return result;
	}

	/**
	 * Load the visible files contained in the gallery.
	 * <p>
	 * Every fetching action is spawned into a bitmap loading task.
	 * </p>
	 */
	final void loadVisibleGalleryThumbnails() {
		final int start = imageGallery.getFirstVisiblePosition();
		final int end = imageGallery.getLastVisiblePosition();

		int j = 0;
		// i walks adapter positions while j walks child views, because getChildAt counts from the
		// first visible child.
		for (int i = start; i <= end && i < imageRecords.length; i++, j++) {
			try {
				new BitmapLoadTask(this).execute(imageRecords[i].path, imageGallery.getChildAt(j));
			}
			catch (RejectedExecutionException e) {}
		}
	}

	/**
	 * Load the images of the visible items of the given list view.
	 */
	final void loadVisibleThumbnails(AbsListView view) {
		int start = view.getFirstVisiblePosition();
		int end = view.getLastVisiblePosition();
		int counter = 0;

		for (int i = start; i <= end; counter++, i++) {
			final View current = view.getChildAt(counter);
			// A child can be missing while the list lays out, so its slot is skipped.
			if (current != null) {
				try {
					new BitmapLoadTask(this).execute(imageRecords[i].path, current
							.findViewById(R.id.gridview_item_image));
				}
				catch (RejectedExecutionException e) {}
			}
		}
	}

	/**
	 * Setup the index gallery.
	 */
	private void setupIndexGallery() {
		indexAdapter = new IndexAdapter(this, this);
		indexGallery.setAdapter(indexAdapter);
		indexGallery.setOnItemClickListener(new GalleryIndexClickListener(this));
	}

	/**
	 * Setup the image gallery.
	 */
	private void setupImageGallery() {
		imageListAdapter = new GalleryAdapter(this, this, false);
		imageGallery.setAdapter(imageListAdapter);
		imageGallery.setCallbackDuringFling(true);
		imageGallery.setOnTouchListener(new TouchStateListener(this));
		imageGallery.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
		imageGallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
	}

	private void setupGridView() {
		gridAdapter = new GalleryAdapter(this, this, true);
		gridView.setAdapter(gridAdapter);
		gridView.setColumnWidth(gridImageWidth);
		gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
		gridView.setOnScrollListener(new GalleryScrollListener(this));
	}

	/**
	 * Open the {@link Detail} activity.
	 * 
	 * @param context Context to call from.
	 * @param position Position to use as ID.
	 */
	final void openDetail(Context context, long position) {
		final Intent intent = new Intent(context, Detail.class);
		// The position is passed under the "ID" extra as a long.
		intent.putExtra("ID", position);
		startActivity(intent);
	}
}
