/*
 * Forwards a click on the delete control to Field.deleteField and passes the clicked view along.
 */
package de.elvaza.ui.activity;

import android.view.View;

class FieldDeleteClickListener implements View.OnClickListener
{
    final Field field;
    
    FieldDeleteClickListener(Field field)
    {
        this.field = field;
    }

    @Override
    public void onClick(View view)
    {
        field.deleteField(view);
    }
}
