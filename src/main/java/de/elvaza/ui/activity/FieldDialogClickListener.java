/*
 * Dialog button listener that makes the Field remove its column, whatever button index it
 * receives.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class FieldDialogClickListener implements DialogInterface.OnClickListener
{
    final Field field;
    
    FieldDialogClickListener(Field field)
    {
        this.field = field;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        field.removeColumn();
    }
}
