package de.elvaza.ui.activity;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.R;

import java.util.concurrent.RejectedExecutionException;

/**
 * Grid of image search results; missing thumbnails are fetched lazily as cells are shown.
 */
class GoogleImagesGridAdapter extends BaseAdapter {

	final GoogleImages images;

	public GoogleImagesGridAdapter(final GoogleImages images) {
		super();
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.results.size();
	}

	@Override
	public Object getItem(final int index) {
		// The position itself serves as item and id; the data is read straight from
		// images.results.
		return index;
	}

	@Override
	public long getItemId(final int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final GridViewHolder holder;
		if (convertView == null) {
			convertView = images.getLayoutInflater().inflate(
					R.layout.gridview_item, null);
			// create view holder
			holder = new GridViewHolder(this);
			holder.image = (ImageView) convertView
					.findViewById(R.id.gridview_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.gridview_item_text);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		// The thumbnail URL is the key in both resultCache and loadingThumbnailUrls.
		final String thumbnailUrl = images.results.get(position).tbUrl;
		final Bitmap cachedValue = images.resultCache.get(thumbnailUrl);
		if (cachedValue == null) {
			// fall back to placeholder
			holder.image.setImageResource(R.drawable.ic_menu_gallery);
			// create new task only if one is not already running for
			// this thumbnail
			if (!images.loadingThumbnailUrls.contains(thumbnailUrl)) {
				// A rejected task is not registered, so the next bind of this cell tries again.
				try {
					// execute throws if the executor cannot accept
					// any more tasks
					new ThumbnailLoadTask(images).execute(thumbnailUrl);
				} catch (final RejectedExecutionException e) {
					// just don't load if it happens
				}
			}
		} else {
			holder.image.setImageBitmap(cachedValue);
		}

		// Titles may contain HTML markup, so they are rendered rather than shown raw.
		holder.title.setText(Html.fromHtml(images.results.get(position).title));
		return convertView;

	}

}
