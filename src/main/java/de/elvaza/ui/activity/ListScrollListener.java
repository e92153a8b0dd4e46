package de.elvaza.ui.activity;

import android.widget.AbsListView;

/**
 * Loads list thumbnails only once scrolling stops and cancels queued loads while it moves.
 */
class ListScrollListener implements AbsListView.OnScrollListener {

	final List list;

	ListScrollListener(final List list) {
		this.list = list;
	}

	@Override
	public void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// unused
	}

	/** Called when movement of the list changes. */
	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		// indicate that we're not returning from a screen orientation change
		list.needsRefresh = false;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// scrolling stopped, reload images
			list.loadVisibleImages(view);
		} else {
			// cancel pending image loads
			synchronized (list.imageLoadTasks) {
				for (final ListImageLoadTask rowImageLoadTask : list.imageLoadTasks) {
					rowImageLoadTask.cancel(true);
				}
				list.imageLoadTasks.clear();
			}
		}
	}

}
