package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Only dismisses the restore warning. The handler reference is kept but not used here.
 */
class RestoreWarningListener implements DialogInterface.OnClickListener
{
    final ExternalDataHandler dataHandler;
    
    RestoreWarningListener(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The which argument is ignored, so every button of the warning only closes it.
        dialog.cancel();
    }
}
