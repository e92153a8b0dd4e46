/*
 * Attached to a view of the Filter activity. Each click triggers showDialog on that activity with
 * its DATE_DIALOG_ID constant.
 */
package de.elvaza.ui.activity;

import android.view.View;

/**
 * Opens the date dialog with no arguments.
 */
class FilterDateClickListener implements View.OnClickListener
{
    final Filter filter;
    
    FilterDateClickListener(Filter filter)
    {
        this.filter = filter;
    }

    @Override
    public void onClick(View view)
    {
        filter.showDialog(Filter.DATE_DIALOG_ID, null);
    }
}
