package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the failure dialog and reopens dialog id 1 to try the transfer again.
 */
class FtpRetryListener implements DialogInterface.OnClickListener
{
    final FtpTransfer transfer;
    
    FtpRetryListener(FtpTransfer transfer)
    {
        this.transfer = transfer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        transfer.showDialog(1);
    }
}
