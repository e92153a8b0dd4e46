/*
 * Logs an analytics event, then copies the picked suggestion into the filter's value input. The
 * which index points into the suggestions array given at construction.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class FilterSuggestionDialogListener implements DialogInterface.OnClickListener
{
    final String[] suggestions;
    final Filter filter;
    
    FilterSuggestionDialogListener(Filter filter, String[] suggestions)
    {
        this.filter = filter;
        this.suggestions = suggestions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        filter.tracker.trackEvent("ui_interaction", "filter_suggestion_used", filter.getLocalClassName(), 0);
        // Only an EditText value input is filled; for other input types the pick is just logged.
        if (filter.valueView instanceof EditText)
        {
            ((EditText)filter.valueView).setText(suggestions[which]);
        }
    }
}
