/*
 * Confirms an export: the confirmation dialog is cancelled first, then the handler shows its
 * export progress, so the confirmation is gone before the progress UI appears.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class ExportStartListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    ExportStartListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        dataHandler.showExportProgress();
    }
}
