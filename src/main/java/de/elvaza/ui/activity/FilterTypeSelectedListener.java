/*
 * Reconfigures the filter editor when a column is chosen. The column's type decides the operator
 * list, which value input is visible and whether the suggestion button shows. The operator list is
 * refilled in place rather than replaced, and then the operator adapter is notified.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import de.elvaza.database.ColumnType;
import de.elvaza.database.SqlOperator;

import java.util.ArrayList;
import java.util.Iterator;

class FilterTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
    final Filter filter;
    
    FilterTypeSelectedListener(Filter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        ColumnType type = ((FilterColumnItem) filter.columnItems.get(pos)).column.type;
        
        ArrayList operatorItems = new ArrayList();
        for (SqlOperator operator : SqlOperator.operatorsFor(type))
        {
            operatorItems.add(new FilterOperatorItem(filter, operator));
        }
        
        // Calling removeAll with the list itself empties it, so three old operators leave zero
        // before the new ones are added.
        filter.operatorItems.removeAll(filter.operatorItems);
        filter.operatorItems.addAll(operatorItems);
        filter.operatorAdapter.notifyDataSetChanged();
        
        for (Iterator it = filter.valueViews.values().iterator(); it.hasNext();)
        {
            ((View) it.next()).setVisibility(View.GONE);
        }
        
        filter.valueView = (View) filter.valueViews.get(type);
        filter.valueView.setVisibility(View.VISIBLE);
        switch (type)
        {
            case text:
            case real:
                filter.suggestionButton.setVisibility(View.VISIBLE);
                break;
            default:
                filter.suggestionButton.setVisibility(View.GONE);
        }
        // operatorsFor must return at least one operator, since index 0 is read here to set the
        // input state.
        filter.setValueInputsEnabled(((FilterOperatorItem) filter.operatorItems.get(0)).operator);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
