/*
 * Closes the dialog it is attached to when the button is pressed, and does nothing else, so no
 * export starts.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    ExportCancelListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
