/*
 * Applies a drag move in the Customize list to its adapter and flags the order as changed, which
 * enables saving.
 */
package de.elvaza.ui.activity;

import de.elvaza.database.model.ColumnSpec;
import de.elvaza.ui.widget.ItemMoveCallback;

class ItemMoveListener implements ItemMoveCallback {
	final Customize customize;
	
	ItemMoveListener(Customize customize) {
		super();
		this.customize = customize;
	}
	
	/**
	 * Item at <tt>from</tt> is moved to position <tt>to</tt>.
	 * 
	 * @param from
	 * @param to
	 */
	@Override
	public void onItemMoved(int from, int to) {
		customize.listOrderChanged = true;
		customize.setSaveEnabled(customize.listOrderChanged);
		
		// The item is removed first, so to indexes the shortened list: moving 0 to 2 in A,B,C
		// gives B,C,A.
		ColumnSpec item = customize.adapter.getItem(from);
		customize.adapter.remove(item);
		customize.adapter.insert(item, to);
	}
}
