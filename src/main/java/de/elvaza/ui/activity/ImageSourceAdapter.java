/*
 * Renders the Add activity's image source options as icon-and-label rows using the
 * image_source_selection layout.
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

class ImageSourceAdapter extends ArrayAdapter<ImageSource> {
	final Add activity;
	
	private LayoutInflater inflater;
	
	public ImageSourceAdapter(Add activity, Context context, ImageSource[] options) {
		super(context, R.layout.image_source_selection, options);
		
		this.activity = activity;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ImageSourceViewHolder holder;
		// New rows are inflated and their icon and label views are cached in an
		// ImageSourceViewHolder tag; recycled rows reuse that holder, so only the content is
		// rebound.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.image_source_selection, null);
			
			holder = new ImageSourceViewHolder(this);
			holder.icon = (ImageView)rowView.findViewById(R.id.image_source_selection_icon);
			holder.label = (TextView)rowView.findViewById(R.id.image_source_selection_text);
			rowView.setTag(holder);
			
		} else {
			holder = (ImageSourceViewHolder)rowView.getTag();
		}

		// Both the icon and the label are set on every call, overwriting whatever a recycled row
		// showed before.
		holder.icon.setImageResource(getItem(position).iconRes);
		holder.label.setText(getItem(position).label);
		
		return rowView;
	}	
}
