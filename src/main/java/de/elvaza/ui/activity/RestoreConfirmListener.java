package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the final restore confirmation and starts the import progress UI.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    RestoreConfirmListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The confirmation is dismissed before the import progress UI is started.
        dialog.cancel();
        dataHandler.showImportProgress();
    }
}
