/*
 * When an operator is chosen, the matching FilterOperatorItem is looked up by spinner position,
 * and its operator is passed to setValueInputsEnabled.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class FilterItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    final Filter filter;
    
    FilterItemSelectedListener(Filter filter)
    {
        this.filter = filter;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        filter.setValueInputsEnabled(((FilterOperatorItem) filter.operatorItems.get(pos)).operator);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
