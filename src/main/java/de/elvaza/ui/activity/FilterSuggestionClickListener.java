/*
 * Logs an analytics event, then opens a suggestion dialog for the column selected in the column
 * spinner.
 */
package de.elvaza.ui.activity;

import android.view.View;

class FilterSuggestionClickListener implements View.OnClickListener
{
    final Filter filter;
    
    FilterSuggestionClickListener(Filter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public void onClick(View clickedView)
    {
        filter.tracker.trackEvent("ui_interaction", "filter_suggestion_shown", filter.getLocalClassName(), 0);
        FilterColumnItem selectedItem = (FilterColumnItem) filter.columnSpinner.getSelectedItem();
        String columnName = selectedItem.column.name;
        // the column name's hash serves as the dialog id
        int id = columnName.hashCode();
        // Every shown id is collected in filter.dialogIds before showDialog is called.
        filter.dialogIds.add(id);
        filter.showDialog(id, null);
    }
}
