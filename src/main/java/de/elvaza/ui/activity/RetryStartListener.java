package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog and goes back to the import progress UI for another attempt.
 */
class RetryStartListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    RetryStartListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        dataHandler.showImportProgress();
    }
}
