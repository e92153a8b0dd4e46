/*
 * Lists the saved filter conditions, one row each, with an enable checkbox, the condition's
 * display text and a delete image. Each row's listeners capture the row position and reach the
 * conditions through the Filter activity, so toggling or deleting acts on filter.filters by index.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.model.FilterCondition;

import java.util.List;

class FilterRuleAdapter extends ArrayAdapter
{
    private int layoutResId;
    final Filter filter;
    
    public FilterRuleAdapter(Filter filter, Context context, int rowResId, List conditions)
    {
        super(context, rowResId, conditions);
        this.filter = filter;
        this.layoutResId = rowResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FilterCondition condition = (FilterCondition) this.getItem(position);
        LayoutInflater inflater = filter.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is ignored, so each row's new
        // listeners are bound to its current position.
        View row = inflater.inflate(layoutResId, parent, false);
        row.setBackgroundResource(position % 2 == 0? R.drawable.list_selector_even : R.drawable.list_selector_odd);
        
        CheckBox isActive = (CheckBox) row.findViewById(R.id.filter_active);
        // The checkbox starts from the stored enabled flag. A click flips that flag rather than
        // reading the checkbox state.
        isActive.setChecked(condition.enabled);
        isActive.setOnClickListener(new FilterActiveClickListener(this, position));
        
        TextView filterText = (TextView) row.findViewById(R.id.filter_filtertext);
        filterText.setText(condition.toDisplayString(filter.getApplicationContext()));
        
        ImageView deleteImage = (ImageView) row.findViewById(R.id.filter_deleteimage);
        deleteImage.setOnClickListener(new FilterDeleteClickListener(this, position));
        
        return row;
    }
}
