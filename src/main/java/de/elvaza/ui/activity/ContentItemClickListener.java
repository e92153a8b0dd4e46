/*
 * Handles a tap on an external content row by storing its index in selectedItem, refreshing the
 * list adapter and starting the intent that createIntent builds for the item at that same index.
 */
package de.elvaza.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class ContentItemClickListener implements AdapterView.OnItemClickListener
{
    final AbstractExternalContent content;
    
    ContentItemClickListener(AbstractExternalContent content)
    {
        this.content = content;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View row, int pos, long id)
    {
        content.selectedItem = pos;
        ((ExternalContentAdapter) content.getListAdapter()).notifyDataSetChanged();
        content.startActivity(content.createIntent((ExternalContentItem) content.items.get(pos)));
    }
}
