/*
 * Base list screen whose subclasses supply a source title, a URL for a search term, a parser from
 * response text to items, and the intent to open for a picked item. fetchItems performs the HTTP
 * GET and hands the body to parseItems. onCreate binds the shared items list to an adapter, wires
 * item clicks and a text watcher on the search box, and pre-fills the box from a TITLE extra. The
 * selected item index is carried through the instance state bundle.
 */
package de.elvaza.ui.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class AbstractExternalContent extends ListActivity {

	ExternalContentAdapter adapter;

	/**
	 * The list the adapter is bound to in onCreate, so changes made to it are what the list shows.
	 */
	ArrayList items = new ArrayList();

	SearchTask searchTask;

	/**
	 * Starts at Integer.MIN_VALUE until a value is restored from the instance state under
	 * "selectedItem".
	 */
	int selectedItem = Integer.MIN_VALUE;

	TextView emptyText;
	ProgressBar emptyProgressBar;
	private View emptyView;

	private SharedPreferences prefs;
	private EditText searchBox;

	/**
	 * Reads the whole body line by line, putting back a newline after each line, and gives that
	 * text to parseItems. A response without an entity, or any exception, returns an empty list
	 * instead of throwing.
	 */
	final ArrayList fetchItems(HttpClient client, String url) {
		ArrayList result = new ArrayList();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				inputStream.close();
				result.addAll(parseItems(builder.toString()));
			}
		} catch (Exception e) {
		}
		return result;
	}

	public abstract Intent createIntent(ExternalContentItem item);

	public abstract String getSourceTitle();

	public abstract String buildUrl(String searchTerm);

	public SharedPreferences getSharedPrefs() {
		return prefs;
	}

	public abstract ArrayList parseItems(String raw);


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		selectedItem = savedInstanceState.getInt("selectedItem");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedItem", selectedItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getSourceTitle());
		setContentView(R.layout.externalcontent);

		prefs = AppUtils.getDefaultPreferences(this);

		adapter = new ExternalContentAdapter(this, this,
				R.layout.externalcontent_row, items);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new ContentItemClickListener(this));

		emptyView = findViewById(android.R.id.empty);
		emptyText = (TextView) emptyView
				.findViewById(R.id.externalcontent_empty_text);
		emptyProgressBar = (ProgressBar) emptyView
				.findViewById(R.id.externalcontent_empty_progressbar);

		// The watcher is registered before the TITLE extra is appended, so appending the extra's
		// text reaches the watcher like typed input.
		searchBox = (EditText) findViewById(R.id.externalcontent_search);
		searchBox.addTextChangedListener(new ContentSearchTextWatcher(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("TITLE")) {
			searchBox.append(extras.getString("TITLE"));
		}
	}

}
