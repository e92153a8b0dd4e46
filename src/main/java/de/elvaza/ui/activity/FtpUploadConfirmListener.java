package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Closes the upload confirmation and opens the upload progress dialog, which starts the upload.
 */
class FtpUploadConfirmListener implements DialogInterface.OnClickListener
{
    final FtpTransfer transfer;
    
    FtpUploadConfirmListener(FtpTransfer transfer)
    {
        this.transfer = transfer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The confirmation is closed first, so it is gone before the upload progress dialog opens.
        dialog.cancel();
        transfer.showDialog(FtpTransfer.DIALOG_FTP_UPLOAD);
    }
}
