/*
 * Handles the first import confirmation. After the dialog closes, restore mode asks for a further
 * confirmation, while a plain import goes straight to the import progress UI.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class ExternalDataConfirmListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    ExternalDataConfirmListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        if (dataHandler.restoreMode)
        {
            dataHandler.showImportConfirmation();
        }
        else
        {
            dataHandler.showImportProgress();
        }
    }
}
