/*
 * Builds read-only rows for a detail screen, one per ColumnWithValue. Each row shows the column's
 * label and a value view that the Detail activity picks, fills and wires by column type. Rows
 * alternate between two background drawables, and isEnabled returns false for every position, so
 * no row can be selected.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.model.ColumnWithValue;

class DetailRowAdapter extends ArrayAdapter
{
    private int layoutResId;
    final Detail detail;
    
    public DetailRowAdapter(Detail detail, Context context, int rowResId, ColumnWithValue[] columns)
    {
        super(context, rowResId, columns);
        this.detail = detail;
        this.layoutResId = rowResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ColumnWithValue col = (ColumnWithValue) this.getItem(position);
        LayoutInflater inflater = detail.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so no view state from a
        // previous position carries over.
        View row = inflater.inflate(layoutResId, parent, false);
        // Even positions get the even selector and odd ones the odd selector, so position 3 gets
        // the odd one.
        row.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd);
        TextView colLabel = (TextView) row.findViewById(R.id.detail_row_columnlabel);
        colLabel.setText(col.label);
        // The value view is chosen by column type. It is bound, wired for image clicks, and then
        // made visible, because it is hidden in the layout.
        View valueView = detail.findValueView(row, col.type);
        detail.bindValue(valueView, col);
        detail.bindImageClick(valueView, col, position);
        valueView.setVisibility(View.VISIBLE);
        return row;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
}
