/*
 * Removes the filter condition at the row position captured when the row was built. The position
 * is not checked again at click time.
 */
package de.elvaza.ui.activity;

import android.view.View;

class FilterDeleteClickListener implements View.OnClickListener
{
    final int position;
    final FilterRuleAdapter adapter;
    
    FilterDeleteClickListener(FilterRuleAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View button)
    {
        adapter.filter.removeFilter(position);
    }
}
