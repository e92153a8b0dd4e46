package de.elvaza.ui.activity;

import de.elvaza.database.model.ColumnSpec;

/**
 * Spinner entry for a column. Its label is what the spinner shows.
 */
class FilterConditionItem
{
    final Filter filter;
    
    public ColumnSpec condition;
    
    public FilterConditionItem(Filter filter, ColumnSpec column)
    {
        this.filter = filter;
        this.condition = column;
    }
    
    @Override
    public String toString()
    {
        return condition.label;
    }
}
