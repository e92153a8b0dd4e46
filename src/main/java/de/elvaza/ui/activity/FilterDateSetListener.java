/*
 * Writes the date picked in the filter's date dialog into the timestamp value input, formatted by
 * AppUtils.buildTimestampTag. Picking March, for example, gives month 2, which is passed on as 3.
 */
package de.elvaza.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import de.elvaza.AppUtils;
import de.elvaza.database.ColumnType;

class FilterDateSetListener implements DatePickerDialog.OnDateSetListener
{
    final Filter filter;
    
    FilterDateSetListener(Filter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // the picker's month is zero-based
        ((EditText) filter.valueViews.get(ColumnType.timestamp)).setText(AppUtils.buildTimestampTag(year, month+1, day));
    }
}
