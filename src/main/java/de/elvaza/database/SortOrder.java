/*
 * Lists the orderings a record list can use and maps each to an ORDER BY fragment for the record
 * queries and to a string resource for its label. Title orders compare UPPER(title), so letter
 * case does not affect position, while added_on orders compare the stored column as it is.
 */
package de.elvaza.database;

import de.elvaza.R;

public enum SortOrder {
    title_asc, title_desc, added_on_asc, added_on_desc;
    
    public static String toOrderClause(SortOrder orderBy) {
    	String orderClause = null;
    	switch (orderBy) {
		case added_on_asc:
			orderClause = "added_on ASC";
			break;
		case added_on_desc:
			orderClause = "added_on DESC";
			break;
		case title_asc:
			orderClause = "UPPER(title) ASC";
			break;
		case title_desc:
			orderClause = "UPPER(title) DESC";
			break;
		}
    	return orderClause;
    }
    
    public static int getLabelResId(SortOrder sortOrder) {
    	int labelId = 0;
        switch (sortOrder) {
            case title_asc:
                labelId = R.string.list_order_title_asc;
                break;
            case title_desc:
                labelId = R.string.list_order_title_desc;
                break;
            case added_on_asc:
                labelId = R.string.list_order_added_on_asc;
                break;
            case added_on_desc:
                labelId = R.string.list_order_added_on_desc;
                break;
        }
        return labelId;
    }
}
