/*
 * Turns a list of ExternalContentItem values into rows for a list view. It inflates the given row
 * layout only when no recycled view is passed in, and keeps the row's title view in an
 * ExternalContentViewHolder stored as the view's tag. The owning content's selectedItem index
 * picks the one row painted white, while other rows alternate even and odd selector backgrounds.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvaza.R;

/**
 * Adapter for the content that is loaded from external sources.
 */
class ExternalContentAdapter extends ArrayAdapter<ExternalContentItem> {

	final AbstractExternalContent content;
	private int rowLayout;
	private LayoutInflater inflater;

	public ExternalContentAdapter(final AbstractExternalContent content,
			final Context context, final int rowLayout,
			final java.util.List<ExternalContentItem> items) {
		super(context, rowLayout, items);
		this.content = content;
		this.rowLayout = rowLayout;
		inflater = content.getLayoutInflater();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ExternalContentViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, null);
			holder = new ExternalContentViewHolder(this);
			holder.title = (TextView) convertView
					.findViewById(R.id.externalcontent_row_title);
			convertView.setTag(holder);
		} else {
			holder = (ExternalContentViewHolder) convertView.getTag();
		}

		// highlight the selected item, else apply alternating row backgrounds
		if (content.selectedItem == position) {
			convertView.setBackgroundColor(content.getResources().getColor(
					R.color.white));
		} else {
			// The background is set on every call because a recycled view may still carry the
			// white highlight from another position; for example position 3 gets the odd selector.
			convertView
					.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even
							: R.drawable.list_selector_odd);
		}
		holder.title.setText(getItem(position).title);

		return convertView;
	}

}
