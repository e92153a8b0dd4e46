/*
 * Wraps a SQL operator for the operator spinner. toString resolves the operator's label resource
 * through the Filter activity, so the labels follow its resources.
 */
package de.elvaza.ui.activity;

import de.elvaza.database.SqlOperator;

class FilterOperatorItem
{
    final Filter filter;
    
    public SqlOperator operator;
    
    public FilterOperatorItem(Filter filter, SqlOperator operator)
    {
        this.filter = filter;
        this.operator = operator;
    }
    
    @Override
    public String toString()
    {
        return filter.getString(SqlOperator.getLabelResId(operator));
    }
}
