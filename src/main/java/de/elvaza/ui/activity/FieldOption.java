/*
 * One field type choice: toString gives its label for display, and view is the default-value input
 * that becomes visible when this type is selected.
 */
package de.elvaza.ui.activity;

import android.view.View;

import de.elvaza.database.ColumnType;

class FieldOption
{
    final Field field;
    
    public String text;
    public ColumnType type;
    public View view;
    
    public FieldOption(Field field, String label, ColumnType type, View view)
    {
        this.field = field;
        this.text = label;
        this.type = type;
        this.view = view;
    }
    
    @Override
    public String toString()
    {
        return text;
    }
}
