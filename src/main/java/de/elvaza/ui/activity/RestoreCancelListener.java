package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Only dismisses the final restore confirmation, so no import happens.
 */
class RestoreCancelListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    RestoreCancelListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Closing is the only effect; dataHandler is never called from this listener.
        dialog.cancel();
    }
}
