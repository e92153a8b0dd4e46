package de.elvaza.ui.activity;

import android.view.View;

/**
 * Opens dialog id 1 with no arguments.
 */
class FilterAddClickListener implements View.OnClickListener
{
    final Filter filter;
    
    FilterAddClickListener(Filter filter)
    {
        this.filter = filter;
    }

    @Override
    public void onClick(View view)
    {
        filter.showDialog(1, null);
    }
}
