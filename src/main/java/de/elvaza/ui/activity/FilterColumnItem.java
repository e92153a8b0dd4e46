/*
 * Wraps a column spec for the filter's column spinner. toString returns the column label, which is
 * the text the spinner shows.
 */
package de.elvaza.ui.activity;

import de.elvaza.database.model.ColumnSpec;

class FilterColumnItem
{
    final Filter filter;
    
    public ColumnSpec column;
    
    public FilterColumnItem(Filter filter, ColumnSpec column)
    {
        this.filter = filter;
        this.column = column;
    }
    
    @Override
    public String toString()
    {
        return column.label;
    }
}
