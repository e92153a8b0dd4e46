/*
 * Displays statistic rows from a cursor through SimpleCursorAdapter, then rewrites the bound value
 * text by column type. Empty values get a placeholder text, and bool values become the localized
 * yes or no. The constructor reads these three texts from resources once, so getView does not look
 * them up for every row. Rows alternate between two backgrounds and cannot be selected.
 */
package de.elvaza.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.elvaza.R;
import de.elvaza.database.BoolFlags;
import de.elvaza.database.ColumnType;

class FieldStatisticAdapter extends SimpleCursorAdapter
{
    final FieldStatistic statistic;
    private ColumnType columnType;
    private String yesText;
    private String noText;
    private String emptyText;
    
    public FieldStatisticAdapter(FieldStatistic statistic, Context context, int layout, Cursor c, String[] from, int[] to, ColumnType colType)
    {
        super(context, layout, c, from, to);
        this.statistic = statistic;
        this.columnType = colType;
        
        yesText = context.getString(R.string.sqlite_boolean_yes);
        noText = context.getString(R.string.sqlite_boolean_no);
        emptyText = context.getString(R.string.field_statistic_empty);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = super.getView(position, convertView, parent);
        
        TextView valueView = (TextView) row.findViewById(R.id.field_statistic_row_value);
        // The value is read back from the view after super.getView has bound the cursor column to
        // it.
        String value = valueView.getText().toString();
        
        if (TextUtils.isEmpty(value))
        {
            valueView.setText(emptyText);
        }
        else if (this.columnType == ColumnType.bool)
        {
            // BoolFlags.fromDbFlag turns the stored flag into a boolean, which picks the yes or
            // the no text.
            value = BoolFlags.fromDbFlag(value)? yesText : noText;
            valueView.setText(value);
        }
        else if (this.columnType == ColumnType.timestamp)
        {
            valueView.setText(value);
        }
        
        row.setBackgroundResource((position%2 == 0)? R.drawable.list_selector_even : R.drawable.list_selector_odd);
        
        return row;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
}
