/*
 * Renders each column spec on the Customize screen as a numbered row with a label, a lock icon for
 * non-editable columns and a drag hint icon. Rows are recycled through a CustomizeViewHolder
 * stored in the view tag, so child views are looked up only when a row is first inflated.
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
import de.elvaza.database.model.ColumnSpec;

import java.util.List;

class CustomizeAdapter extends ArrayAdapter<ColumnSpec> {
	final Customize customize;
	
	private int layoutRes;
	private LayoutInflater inflater;
	
	public CustomizeAdapter(Customize customize, Context context, int layoutRes, List<ColumnSpec> items) {
		super(context, layoutRes, items);
		
		this.customize = customize;
		this.layoutRes = layoutRes;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		CustomizeViewHolder holder;

		// A null rowView means no recycled row is available, so the layout is inflated and its
		// child views are cached in a new holder.
		if (rowView == null) {
			rowView = inflater.inflate(layoutRes, null);
			
			holder = new CustomizeViewHolder(this);
			holder.number = (TextView)rowView.findViewById(R.id.customize_row_number);
			holder.label = (TextView)rowView.findViewById(R.id.customize_row_label);
			holder.lockIcon = (ImageView)rowView.findViewById(R.id.customize_row_lockimage);
			holder.dragIcon = (ImageView)rowView.findViewById(R.id.customize_row_dragimage);
			rowView.setTag(holder);
			
		} else {
			holder = (CustomizeViewHolder)rowView.getTag();
		}
		
		// alternate row color
		int resId = position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd;
		rowView.setBackgroundResource(resId);
		
		// set values
		ColumnSpec item = getItem(position);
		// Numbering is one-based: position 0 shows "1.".
		holder.number.setText((position + 1) + ".");
		holder.label.setText(item.label);
		holder.lockIcon.setVisibility(item.editable ? View.GONE : View.VISIBLE);				

		// set drag icon depending on absolute position in list
		if (position == 0) {
			holder.dragIcon.setImageResource(R.drawable.down);
		} else if (position + 1 == getCount()) {
			holder.dragIcon.setImageResource(R.drawable.up);
		} else {
			holder.dragIcon.setImageResource(R.drawable.updown);
		}
		
	    return rowView;
	}
	
}
