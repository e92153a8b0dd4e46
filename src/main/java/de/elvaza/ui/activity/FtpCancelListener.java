/*
 * Closes the FTP dialog it is attached to when its button is pressed, and takes no further action.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class FtpCancelListener implements DialogInterface.OnClickListener
{
    final FtpTransfer transfer;
    
    FtpCancelListener(FtpTransfer transfer)
    {
        this.transfer = transfer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
