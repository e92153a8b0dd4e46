/*
 * Shows each ImageAction as a row from the image_action layout, with its icon resource and label.
 * A recycled row reuses the ImageActionViewHolder stored in its tag instead of looking up the
 * views again.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.R;

class ImageActionAdapter extends ArrayAdapter<ImageAction> {

	final GoogleImages images;
	private LayoutInflater inflater;

	public ImageActionAdapter(final GoogleImages images, final Context context,
			final ImageAction[] actions) {
		super(context, R.layout.image_action, actions);
		this.images = images;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ImageActionViewHolder holder;

		// Only a fresh inflation builds a holder; a recycled convertView is expected to carry the
		// holder set here as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_action, null);

			holder = new ImageActionViewHolder(this);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.image_action_icon);
			holder.text = (TextView) convertView
					.findViewById(R.id.image_action_text);
			convertView.setTag(holder);
		} else {
			holder = (ImageActionViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(getItem(position).iconResId);
		holder.text.setText(getItem(position).label);

		return convertView;
	}

}
