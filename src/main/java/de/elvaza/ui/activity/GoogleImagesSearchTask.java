/*
 * Runs an image search off the UI thread. The background step builds the search URL from the
 * URL-encoded first parameter, fetches results through GoogleImages with a fresh HTTP client, and
 * then shuts its connection manager down. onPostExecute toggles the grid, progress layout and
 * paging buttons and appends any results to the shared list.
 */
package de.elvaza.ui.activity;

import android.os.AsyncTask;
import android.view.View;

import de.elvaza.AppUtils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

class GoogleImagesSearchTask extends AsyncTask<String, Void, ArrayList<SearchResult>> {

	final GoogleImages images;
	/**
	 * Kept as a field so onCancelled can shut down the connection manager of a search still in
	 * progress; it is null until a search starts.
	 */
	private HttpClient httpClient;

	GoogleImagesSearchTask(final GoogleImages images) {
		this.images = images;
	}

	protected ArrayList<SearchResult> searchImages(final String... params) {
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		// accept only at least one parameter
		if (params != null && params.length > 0) {
			httpClient = new DefaultHttpClient();
			final String fullSearchUrl = images.buildSearchUrl(AppUtils
					.urlEncode(params[0]));
			result = images.fetchResults(httpClient, fullSearchUrl);
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	protected void onSearchDone(final ArrayList<SearchResult> results) {
		// An empty list, which is also what comes back when no parameter was given, hides the
		// grid, the progress layout and the page buttons alike.
		if (results.size() == 0) {
			images.resultGrid.setVisibility(View.GONE);
			images.searchingLayout.setVisibility(View.GONE);
			images.pageButtons.setVisibility(View.GONE);
		} else {
			images.resultGrid.setVisibility(View.VISIBLE);
			images.searchingLayout.setVisibility(View.GONE);
			images.pageButtons.setVisibility(View.VISIBLE);
			// enable page buttons if possible
			images.previousPageButton.setEnabled(images.currentPage > 0);
			images.nextPageButton
					.setEnabled(images.currentPage < images.lastPage);
			images.results.addAll(results);
		}
		images.resultAdapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<SearchResult> doInBackground(final String... params) {
		return searchImages(params);
	}
	
	@Override
	protected void onCancelled() {
		// shutdown connection manager if search was canceled
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(final ArrayList<SearchResult> results) {
		onSearchDone(results);
	}
}
