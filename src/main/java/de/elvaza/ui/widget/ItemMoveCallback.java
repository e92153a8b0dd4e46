package de.elvaza.ui.widget;

/**
 * Told by TouchListView when a row was dragged onto another one.
 */
public interface ItemMoveCallback {
	/**
	 * TouchListView calls this only with two different, valid positions.
	 */
	void onItemMoved(int from, int to);
}
