/*
 * Shows one stored record as a list of rows. onCreate takes the record id from the ID query
 * parameter of the data URI or from an "ID" extra, saves it as the last viewed game and reads the
 * hide-empty-values option. onStart then sizes images and rebuilds the adapter, so the list is
 * reloaded each time the activity becomes visible, for example after returning from the editor.
 * The findValueView, bindValue and bindImageClick helpers fill a row view according to its column
 * type. Menu items open related screens or a web search for the record's title, and deletion goes
 * through confirmation dialog 0.
 */
package de.elvaza.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.BitmapLoader;
import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.DatabaseHelper;
import de.elvaza.database.model.ColumnWithValue;
import de.elvaza.database.model.ValueMap;

import java.io.File;

public class Detail extends ListActivity
{
	private ValueMap record;

	private DatabaseHelper database;

	/**
	 * -1 means no record was given; loadRecord and the preference write both skip that case.
	 */
	private long recordId = -1L;

	// Image scale widths
	private int imageWidth;

	/**
	 * Both bounds are set by measureImageSize before any row is bound.
	 */
	private int imageHeight;

	// Options
	private boolean hideEmptyValues;

	// Tracking
	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	private View.OnClickListener imageClickListener(final Context ctx,
			final String path)
	{
		return new ImageClickListener(this, ctx, path);
	}

	/**
	 * Checkbox for bool, image view for image, and the text view for every other type, timestamp
	 * included; bindValue casts the result to the same classes.
	 */
	View findValueView(View parent, ColumnType type)
	{
		View v = null;

		switch (type)
		{
			case bool:
				v = parent.findViewById(R.id.detail_row_checkbox);
				break;
			case image:
				v = parent.findViewById(R.id.detail_row_imageview);
				break;
			default:
				v = parent.findViewById(R.id.detail_row_textview);
				break;
		}

		return v;
	}

	public static String buildRecordLink(long recordId, String text)
	{
		return "<a href=\"" + Detail.class.getCanonicalName() + "://?ID=" + recordId + "\">"
				+ text + "</a>";
	}

	private void measureImageSize()
	{
		Display display = getWindowManager().getDefaultDisplay();

		// Use 30% of the screen size
		imageHeight = (int) Math.round(display.getHeight() * 0.3);

		imageWidth = (int) Math.round(display.getWidth() * 0.3);
	}

	void bindValue(View view, ColumnWithValue column)
	{
		// A null value leaves the view exactly as the layout inflated it.
		if (column.value != null)
		{
			switch (column.type)
			{
				case image:
					ImageView imageView = (ImageView) view;
					String path = (String) column.value;
					File imageFile = new File(path);
					// If the file is missing, the image view is left unchanged.
					if (imageFile.exists() == true)
					{
						BitmapLoader bmpLoader = new BitmapLoader();
						Bitmap bitmap = bmpLoader.loadScaledBitmap(
							getApplicationContext(), path, imageWidth, imageHeight, true, true, false);

						imageView.setImageBitmap(bitmap);
					}
					break;
				case timestamp:
					TextView textView = (TextView) view;
					String timeStamp = (String) column.value;
					timeStamp = AppUtils.reformatDateString(getApplicationContext(), timeStamp);
					textView.setText(timeStamp);

					break;
				case bool:
					((CheckBox) view).setChecked(((Integer.parseInt((String) column.value) == 1)
							? true : false));
					break;
				default:
					((TextView) view).setText((String) column.value);
			}
		}
	}

	/**
	 * A listener is attached only for image columns whose path is non-null and names an existing
	 * file.
	 */
	final void bindImageClick(View view, ColumnWithValue column, int position)
	{
		switch (column.type)
		{
			case image:
				if (column.value != null)
				{
					File imgFile = new File((String) column.value);
					if (imgFile.exists())
					{
						ImageView imView = (ImageView) view;
						imView.setOnClickListener(imageClickListener(this,
								(String) column.value));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A missing title is sent as an empty string under the given extra key.
	 */
	private void openRelatedActivity(Class clazz, String intentExtra)
	{
		if (AppUtils.isNetworkAvailable(getApplicationContext()) == false)
		{
			String msg = getString(R.string.no_internet_connection);
			AppUtils.showCenteredToast(Detail.this, msg);
		}else{
			// Look up the game title
			Object title = record.getValue("title");

			Intent newActivity = new Intent(this, clazz);
			newActivity.putExtra(intentExtra,
				((title == null) ? "" : (String) title));

			startActivity(newActivity);
		}
	}

	private void loadRecord()
	{
		if (recordId != -1)
		{
			record = database.getRecord(recordId);

			if (hideEmptyValues == true)
			{
				// Runs when the hide-empty-values preference is on, which defaults to true, before
				// the values are sorted into the adapter's array.
				record.removeFalseBooleans();
			}

			setListAdapter(new DetailRowAdapter(this, this, R.layout.detail_row,
					record.toSortedArray()));
		}
	}

	private void openGameFaqs()
	{
		// Generate a query url

		if (AppUtils.isNetworkAvailable(getApplicationContext()) == false)
		{
			String msg = getString(R.string.no_internet_connection);
			AppUtils.showCenteredToast(Detail.this, msg);
		}else{
			String protocol = getString(R.string.gamefaqs_url_protocol);
			String chunk = getString(R.string.gamefaqs_url_api_mainchunk);

			String paramname = getString(R.string.gamefaqs_url_api_param_game);

			// String.valueOf turns a missing title into the text "null", and Uri.encode then
			// escapes it for the query string.
			String gameName = String.valueOf(record.getValue("title"));

			Uri query = Uri.parse(protocol + chunk + "?" + paramname + "=" + Uri.encode(gameName));

			startActivity(new Intent(Intent.ACTION_VIEW, query));
		}
	}

	final void deleteRecord()
	{
		long res = database.deleteRecord(recordId);
		// The activity finishes whether or not a row was deleted; the toast appears only when the
		// count is positive.
		if (res > 0)
		{
			// Deleted
			String msg = getString(R.string.detail_record_deleted);

			// Shown on the application context since the activity finishes
			AppUtils.showCenteredToast(getApplicationContext(), msg);
		}
		finish();
	}

	public void deleteRecord(View button)
	{
		// Shows dialog 0 built in onCreateDialog; the actual delete happens only from its positive
		// button.
		this.showDialog(0, null);
	}

	public void editRecord(View button)
	{
		Intent intent = new Intent(Detail.this, Add.class);
		intent.putExtra("ID", recordId);

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Add formatted title
		this.setTitle(getTitle() + AppUtils.getTitleSeparator(this)
				+ getString(R.string.title_detail));

		// Fill screen
		setContentView(R.layout.detail);

		// Set up google analytics
		tracker = AnalyticsManager.getTracker(this);

		// Get database
		database = new DatabaseHelper(Detail.this);

		// Read intents
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (getIntent().getData() != null)
		{
			// Called from speechbubble list
			tracker.trackEvent("ui_interaction", "speechbubble_item_clicked",
					getLocalClassName(), 0);

			String recordIdString = getIntent().getData().getQueryParameter("ID");
			// Long.parseLong throws if the URI has no ID parameter or a non-numeric one.
			recordId = Long.parseLong(recordIdString);
		}

		if (extras != null)
		{
			if (extras.containsKey("ID"))
			{
				// Read after the URI, so an "ID" extra wins when both are present.
				recordId = extras.getLong("ID");
			}
		}

		if (recordId != -1)
		{
			// Remember the last viewed game in shared prefs
			SharedPreferences.Editor editor = AppUtils.getDefaultPreferences(this).edit();
			editor.putLong(getString(R.string.prefkey_last_viewed_game_id), recordId);
			editor.commit();
		}

		// Hide empty values option
		SharedPreferences prefs = AppUtils.getDefaultPreferences(this);
		hideEmptyValues = prefs.getBoolean(getString(R.string.prefkey_hide_no_values),
			true);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Detail.this);

		switch (id)
		{
			case 0:
				builder.setMessage(getString(R.string.detail_alert_delete_record));
				builder.setPositiveButton(getString(android.R.string.yes),
					new DeleteClickListener(Detail.this));
				builder.setNegativeButton(getString(android.R.string.no), null);
				// Not cancelable, so the back key does not dismiss it; the user must answer yes or
				// no.
				builder.setCancelable(false);
				return builder.create();
		}
		// Any dialog id other than 0 yields null.
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.detail_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Close database
		database.close();

		// Close tracker
		tracker.dispatch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean eventConsumed = true;

		switch (item.getItemId())
		{
			case R.id.detail_wikipedia:
				openRelatedActivity(Wikipedia.class, "TITLE");
				break;
			case R.id.detail_youtube:
				openRelatedActivity(YouTube.class, "TITLE");
				break;
			case R.id.detail_gamefaqs:
				openGameFaqs();
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(item);
		}

		return eventConsumed;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Post to analytics
		tracker.trackPageView("/" + getLocalClassName());
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Must come before loadRecord so that imageWidth and imageHeight are set before the
		// adapter binds rows.
		measureImageSize();
		loadRecord();
	}
}
