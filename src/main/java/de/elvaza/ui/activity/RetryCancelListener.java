package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Only dismisses the retry dialog, so no retry happens.
 */
class RetryCancelListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    RetryCancelListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
