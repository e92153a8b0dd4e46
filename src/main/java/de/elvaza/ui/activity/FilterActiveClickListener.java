/*
 * Flips the enabled flag of the condition at the row position fixed at construction, then calls
 * saveFilters. The position must still match the list when the checkbox is clicked.
 */
package de.elvaza.ui.activity;

import android.view.View;

import de.elvaza.database.model.FilterCondition;

class FilterActiveClickListener implements View.OnClickListener
{
    final int position;
    final FilterRuleAdapter adapter;
    
    FilterActiveClickListener(FilterRuleAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View checkbox)
    {
        ((FilterCondition) adapter.filter.filters.get(position)).enabled = !((FilterCondition) adapter.filter.filters.get(position)).enabled;
        adapter.filter.saveFilters();
    }
}
