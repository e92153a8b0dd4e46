/*
 * Closes the import dialog it is attached to when its button is pressed, so no import progress is
 * shown.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    ImportCancelListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
