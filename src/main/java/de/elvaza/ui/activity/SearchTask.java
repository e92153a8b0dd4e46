/*
 * Runs an external content query off the UI thread through the owner's buildUrl and fetchItems.
 * Back on the UI thread, it appends the results to the owner's list or shows a no-results message
 * and hides the spinner.
 */
package de.elvaza.ui.activity;

import android.os.AsyncTask;
import android.view.View;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Background search for external content, started by ContentSearchTextWatcher; each keystroke
 * cancels the previous instance and starts a new one.
 */
class SearchTask extends AsyncTask {
	final AbstractExternalContent owner;

	/**
	 * Kept as a field so onCancelled can shut down the connection of a search still in progress.
	 */
	private HttpClient client;

	SearchTask(AbstractExternalContent owner) {
		super();
		this.owner = owner;
	}

	protected ArrayList search(String... query) {
		ArrayList items = new ArrayList();

		if (query != null && query.length > 0) {
			client = new DefaultHttpClient();
			// The query is URL-encoded before the owner builds its URL from it; a null or empty
			// argument array returns an empty list without any request.
			items = owner.fetchItems(client, owner.buildUrl(AppUtils.urlEncode(query[0])));
			client.getConnectionManager().shutdown();
		}

		return items;
	}

	protected void showResults(ArrayList items) {
		if (items.size() == 0) {
			owner.emptyText.setText(R.string.externalcontent_empty_no_results);
			owner.emptyProgressBar.setVisibility(View.GONE);
		} else {
			owner.items.addAll(items);
		}
		owner.adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		return search((String[])params);
	}
	
	@Override
	protected void onCancelled() {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		showResults((ArrayList)result);
	}
}
