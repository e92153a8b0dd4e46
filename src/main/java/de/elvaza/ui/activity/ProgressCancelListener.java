package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog. The handler reference is kept but not used here.
 */
class ProgressCancelListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    ProgressCancelListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
