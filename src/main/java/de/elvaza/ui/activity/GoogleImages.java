package de.elvaza.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import de.elvaza.R;
import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.BitmapLruCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display search results from the Google Images API.
 */
public class GoogleImages extends Activity {

	/** Reference to context. */
	Context context;

	private SharedPreferences prefs;

	/** Input to put the search query in. */
	private EditText searchInput;

	/** Grid to display search results in. */
	GridView resultGrid;

	/** Layout to display while searching. */
	LinearLayout searchingLayout;

	/** Table holding the buttons to navigate between pages. */
	TableLayout pageButtons;

	ImageButton previousPageButton;
	ImageButton nextPageButton;

	/** Adapter to fill results in. */
	GoogleImagesGridAdapter resultAdapter;

	/** AsyncTask to fetch data from the internet. */
	private GoogleImagesSearchTask searchTask;

	/** Dialog for showing the progress. */
	ProgressDialog progressDialog;

	/** Google tracker. */
	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	private int pageSize;

	/** Results list. */
	ArrayList<SearchResult> results = new ArrayList<SearchResult>();

	/** URL of the image last tapped in the results, for viewing or download. */
	String selectedImageUrl;
	/** Cache for the results. */
	BitmapLruCache resultCache = new BitmapLruCache(64);
	/** Synchronized list of the thumbnail URLs that running tasks are loading. */
	java.util.List loadingThumbnailUrls = Collections.synchronizedList(new ArrayList());

	/** Current start index in the google api to start searching from. */
	int startIndex = 0;
	/** The last search's last used query. */
	String lastQuery;
	/** The current page the user views. */
	int currentPage = 0;
	/** Index of the last available page. */
	int lastPage = 0;

	/**
	 * Initialize the activity setting up basic view components.
	 * 
	 * @param icicle Data to start the activity with.
	 */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		tracker = AnalyticsManager.getTracker(this);

		this.setTitle(getTitle() + AppUtils.getTitleSeparator(this) +
				getString(R.string.title_google_images));
		context = this;

		setContentView(R.layout.google_images);
		prefs = AppUtils.getDefaultPreferences(this);

		resultGrid = (GridView) findViewById(R.id.google_images_gridview);
		searchingLayout = (LinearLayout) findViewById(R.id.google_images_searching_layout);
		searchInput = (EditText) findViewById(R.id.google_images_search);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		pageButtons = (TableLayout) findViewById(R.id.google_images_page_buttons);
		previousPageButton = (ImageButton) findViewById(R.id.google_images_previous_page_button);
		nextPageButton = (ImageButton) findViewById(R.id.google_images_next_page_button);

		// The page size comes from a string resource, so it must hold a plain integer or creation
		// fails with NumberFormatException.
		pageSize = Integer.parseInt(getString(R.string.google_images_api_resultsize));

		setupResultGrid();

		final Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("SEARCH_TERM")) {
			// A given search term gets a space and the stored additional term appended, for
			// example "term extra".
			searchInput.append(extras.getString("SEARCH_TERM"));
			searchInput.append(" ");
			searchInput.append(prefs.getString(getString(R.string.prefkey_google_images_additional_term), ""));
		}
	}

	/**
	 * Destroy the activity and stop the tracker.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.dispatch();
	}

	/**
	 * Save the current start index.
	 * 
	 * @param outState Instance state.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the start index is saved; results and query are fetched again.
		outState.putInt("currentStartIndex", startIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restore some previous instance state.
	 * 
	 * @param savedInstanceState Instance state bundle.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		startIndex = savedInstanceState.getInt("currentStartIndex");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Resume the activity and track the page view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView("/" + getLocalClassName());
	}

	/**
	 * Handler for the onClick event on the "next result page" image button.
	 * 
	 * @param view Calling instance.
	 */
	public void queryNextPage(final View view) {
		// Paging moves the start by one page, for example from 0 to 8 with a page size of 8.
		startIndex += pageSize;
		startSearch(searchInput.getText().toString());
	}

	/**
	 * Handler for the onClick event on the "previous result page" image button.
	 * 
	 * @param view Calling instance.
	 */
	public void queryPreviousPage(final View view) {
		// Nothing here keeps startIndex from going below zero; the button state is the only guard.
		startIndex -= pageSize;
		startSearch(searchInput.getText().toString());
	}

	/**
	 * Start the search task to search Google images for a query.
	 * 
	 * @param query Query to search for.
	 */
	final void startSearch(final String query) {
		resultGrid.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.VISIBLE);
		// Both paging buttons stay disabled until the search task enables them again.
		previousPageButton.setEnabled(false);
		nextPageButton.setEnabled(false);
		if (searchTask != null) {
			// A running search is cancelled first, so its results cannot mix with those of the new
			// query.
			searchTask.cancel(true);
		}
		results.clear();
		resultAdapter.notifyDataSetChanged();
		searchTask = new GoogleImagesSearchTask(this);
		searchTask.execute(new String[] {query});
	}

	/**
	 * Provide a search URL.
	 * 
	 * @param query Query parameter.
	 * @return URL to call for a grid search.
	 */
	final String buildSearchUrl(final String query) {
		final StringBuilder url = new StringBuilder();
		url.append(getString(R.string.google_images_url_protocol));
		url.append(getString(R.string.google_images_url_api_mainchunk));
		url
				.append("?")
				.append(getString(R.string.google_images_api_param_version))
				.append(
						"=")
				.append(getString(R.string.google_images_api_version));
		url
				.append("&")
				.append(getString(R.string.google_images_api_param_key))
				.append(
						"=")
				.append(getString(R.string.google_images_api_key));
		url
				.append("&")
				.append(getString(R.string.google_images_api_param_start))
				.append(
						"=")
				.append(startIndex);
		url
				.append("&")
				.append(getString(R.string.google_images_api_param_resultsize))
				.append(
						"=")
				.append(pageSize);
		url
				.append("&")
				.append(getString(R.string.google_images_api_param_userip))
				.append(
						"=")
				.append(AppUtils.getLocalIpAddress().replaceAll("%", "-"));
		url
				.append("&")
				.append(getString(R.string.google_images_api_param_search))
				.append(
						"=")
				.append(query);
		return url.toString();
	}

	/**
	 * Safe implementation of JSONObject.getString() returning an empty string
	 * if there's no key found.
	 * 
	 * @param jo JSONObject to search in.
	 * @param key Key to search for.
	 * @return Found value or empty string if no object found.
	 */
	private static String getJsonStringOrEmpty(final JSONObject jo,
			final String key) {
		String result = "";
		try {
			result = jo.getString(key);
		}
		catch (JSONException e) {
			// Ignore and return default value.
		}
		return result;
	}

	/**
	 * Fetch the result JSON response from a URL and parse the result.
	 * 
	 * @param client Client to send the request with.
	 * @param url URL to receive results from.
	 * @return List of results, maybe an empty list.
	 */
	ArrayList<SearchResult> fetchResults(final HttpClient client, final String url) {
		final ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		final HttpGet request = new HttpGet(url);
		request.addHeader(
				getString(R.string.google_images_api_requestproperty_referer_key),
				getString(R.string.google_images_api_requestproperty_referer_value));
		try {
			final HttpResponse response = client.execute(request);
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				final InputStream instream = entity.getContent();
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				final StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with newlines; JSON parsing does not depend on them.
					sb.append(line + "\n");
				}
				instream.close();
				result.addAll(parseResponse(sb.toString()));
			}
		}
		catch (final Exception e) {}
		return result;
	}

	/**
	 * Set up the result grid with its adapter and click listener.
	 */
	private void setupResultGrid() {
		resultAdapter = new GoogleImagesGridAdapter(this);
		resultGrid.setAdapter(resultAdapter);
		resultGrid.setOnItemClickListener(new GoogleImagesItemClickListener(this));
	}

	/**
	 * Create the action selection dialog.
	 * 
	 * @return {@link AlertDialog} to show up.
	 */
	private AlertDialog createActionDialog() {
		final ImageAction[] actions = new ImageAction[] {
				new ImageAction(this, R.drawable.ic_menu_view,
						getString(R.string.google_images_preview)),
				new ImageAction(this, R.drawable.ic_menu_set_as,
						getString(R.string.google_images_download))
		};
		final ImageActionAdapter adapter = new ImageActionAdapter(
				this, this, actions);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.google_images_action);
		builder.setSingleChoiceItems(adapter, -1, new GoogleImagesActionListener(this));
		return builder.create();
	}

	/**
	 * Parse an input string for a JSON response.
	 * 
	 * @param rawResponse Response given by the search.
	 * @return List of result objects.
	 */
	private ArrayList<SearchResult> parseResponse(final String rawResponse) {
		final ArrayList<SearchResult> list = new ArrayList<SearchResult>();
		try {
			final JSONObject jo = new JSONObject(rawResponse);
			final JSONObject responseData = jo
					.getJSONObject(
							"responseData");
			final JSONObject cursor = responseData.getJSONObject("cursor");
			// The page fields are set as a side effect of parsing and are left unchanged when the
			// response lacks a cursor.
			currentPage = cursor.getInt("currentPageIndex");
			// lastPage is the index of the last page, so 4 pages give 3.
			lastPage = cursor.getJSONArray("pages")
					.length() - 1;
			final JSONArray objects = responseData
					.getJSONArray("results");
			for (int i = 0; i < objects.length(); i++) {
				final JSONObject current = objects
						.getJSONObject(i);
				final SearchResult hit = new SearchResult(this);
				hit.content = getJsonStringOrEmpty(current, "content");
				hit.contentNoFormatting = getJsonStringOrEmpty(current, "contentNoFormatting");
				hit.gsearchResultClass = getJsonStringOrEmpty(current, "GsearchResultClass");
				hit.height = getJsonStringOrEmpty(current, "height");
				hit.imageId = getJsonStringOrEmpty(current, "imageId");
				hit.originalContextUrl = getJsonStringOrEmpty(current, "originalContextUrl");
				hit.tbHeight = getJsonStringOrEmpty(current, "tbHeight");
				hit.tbUrl = getJsonStringOrEmpty(current, "tbUrl");
				hit.tbWidth = getJsonStringOrEmpty(current, "tbWidth");
				hit.title = getJsonStringOrEmpty(current, "title");
				hit.titleNoFormatting = getJsonStringOrEmpty(current, "titleNoFormatting");
				hit.unescapedUrl = getJsonStringOrEmpty(current, "unescapedUrl");
				hit.url = getJsonStringOrEmpty(current, "url");
				hit.visibleUrl = getJsonStringOrEmpty(current, "visibleUrl");
				hit.width = getJsonStringOrEmpty(current, "width");
				list.add(hit);
			}
		}
		catch (final Exception e) {}
		return list;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		switch (id) {
			// Id 0 is the preview or download action dialog; any other id gives null.
			case 0:
				result = createActionDialog();
				break;
			default:
				break;
		}
		return result;
	}

}
