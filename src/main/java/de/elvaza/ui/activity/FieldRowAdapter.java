/*
 * Builds each row of the Add screen's field list from a ColumnWithValue. Each row has a label and
 * a type-specific value view that the Add activity binds and wires. Editable text fields also get
 * a text watcher and possibly a suggestion button. Every call inflates a fresh row instead of
 * reusing rowView, so watchers and buttons from earlier rows are not carried over.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.ColumnType;
import de.elvaza.database.model.ColumnWithValue;

class FieldRowAdapter extends ArrayAdapter<ColumnWithValue> {
	final Add activity;
	
	private int layoutRes;
	
	public FieldRowAdapter(Add activity, Context context, int layoutRes, ColumnWithValue[] fields) {
		super(context, layoutRes, fields);
		this.activity = activity;
		this.layoutRes = layoutRes;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ColumnWithValue item = getItem(position);
		
		rowView = activity.getLayoutInflater().inflate(layoutRes, parent, false);			
		View valueView = activity.findRowView(rowView, item.type);
		
		// alternate row color
		int resId = position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd;
		rowView.setBackgroundResource(resId);
		
		// set field label
		((TextView)rowView.findViewById(R.id.add_row_columnlabel)).setText(item.label);
		
		// set field value
		activity.bindValue(valueView, item);
		activity.setupListener(valueView, item, position);
		
		// further customizing of edit text fields
		if (valueView instanceof EditText) {
			EditText editField = (EditText)valueView;
			editField.addTextChangedListener(new ValueTextWatcher(activity, position));
			
			// no suggestions on boolean values, timestamp values or title field
			if (item.type != ColumnType.timestamp && !"title".equals(item.name)) {
				// show suggestion button
				int request = activity.nextRequestCode ++;
				Button suggestionBtn = new Button(getContext());
				suggestionBtn.setText(R.string.button_suggest);
				suggestionBtn.setOnClickListener(activity.makeSuggestionListener(request));
				
				// create mapping between request code and array index
				activity.suggestionRequests.put(request, position);
				
				// add button to row
				((LinearLayout)editField.getParent()).addView(suggestionBtn);
			}
		}
		
		valueView.setVisibility(View.VISIBLE);
		return rowView;
	}
}
