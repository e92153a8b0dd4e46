package de.elvaza.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elvaza.BitmapLoader;
import de.elvaza.R;

import java.io.File;

/**
 * Binds database rows to list rows with optional thumbnails, taken from cache or loaded as needed.
 */
class ListCursorAdapter extends CursorAdapter {

	final List list;

	public ListCursorAdapter(final List list, final Context context,
			final Cursor cursor) {
		super(context, cursor);
		this.list = list;
	}

	/** Loads or updates the data of a row. */
	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		// The holder is always set in newView, so every bound view carries one.
		final ListRowViewHolder holder = (ListRowViewHolder) view.getTag();
		// The cursor position drives the row background and is the key in rowImageKeys.
		final int position = cursor.getPosition();

		// apply alternating row colors/backgrounds
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd);

		// reset the image view since it is reused
		holder.image.setImageBitmap(null);

		// Lists without an image column skip all image handling; newView already hides the image
		// view.
		if (list.imageColumnName != null) {
			// find image
			final String imagePath = cursor.getString(list.imageColumnIndex);
			// Stored even when empty or missing so the scroll loader knows which path belongs to
			// which row.
			list.rowImageKeys.put(position, imagePath);

			if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
				// try to load the image
				final Bitmap imageBitmap = list.thumbnailCache.get(imagePath);
				if (imageBitmap != null) {
					// use cached thumbnail if possible
					holder.image.setImageBitmap(imageBitmap);
				} else {
					// only load the image if the activity was not restored
					// from an orientation change; otherwise thumbnails
					// are loaded when the list is scrolled
					if (list.needsRefresh) {
						// load thumbnail synchronously
						final BitmapLoader bitmapLoader = new BitmapLoader();
						// Loading on the UI thread can slow binding; after an orientation change
						// the scroll listener loads instead.
						holder.image
								.setImageBitmap(bitmapLoader.loadScaledBitmap(
										list.getApplicationContext(),
										imagePath,
										list.thumbnailSide,
										list.thumbnailSize, false, true, true));
					}
				}
			} else {
				// The placeholder is shown only on a fresh load; otherwise the image view stays
				// cleared.
				if (list.needsRefresh) {
					holder.image.setImageResource(R.drawable.ic_menu_gallery);
				}
			}
		}

		holder.title.setText(cursor.getString(list.titleColumnIndex));
	}

	/** Creates a view for an empty row. */
	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final View createdView = list.layoutInflater.inflate(R.layout.list_row,
				parent, false);

		// create view holder and fill it
		final ListRowViewHolder holder = new ListRowViewHolder(this);
		holder.image = (ImageView) createdView
				.findViewById(R.id.list_row_image);
		holder.title = (TextView) createdView.findViewById(R.id.list_row_title);

		// apply thumbnail size
		final float scale = list.getResources().getDisplayMetrics().density;
		// Converts 3 dp to pixels, rounded; for example density 1.5 gives 3 * 1.5 + 0.5 = 5
		// pixels.
		final int margin = (int) (3f * scale + 0.5f);
		// Width is thumbnailSide and height thumbnailSize, matching the size used when scaling the
		// bitmaps.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				list.thumbnailSide, list.thumbnailSize);
		lp.setMargins(margin, margin, margin, margin);
		holder.image.setLayoutParams(lp);
		holder.image.setMaxHeight(list.thumbnailSize);
		holder.image.setMaxWidth(list.thumbnailSide);
		holder.image.setMinimumHeight(list.thumbnailSize);
		holder.image.setMinimumWidth(list.thumbnailSide);

		// hide the image field if there is no image available for items in this
		// list
		holder.image
				.setVisibility(list.imageColumnName != null ? View.VISIBLE
						: View.GONE);

		createdView.setTag(holder);

		return createdView;
	}

	/** Called on cursor updates. */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Keeps the info text in step with every cursor change.
		list.updateInfoText();
	}

}
