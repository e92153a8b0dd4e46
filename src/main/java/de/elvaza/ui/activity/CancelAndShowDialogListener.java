package de.elvaza.ui.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the current dialog and then opens the download progress dialog
 * on the transfer activity.
 */
class CancelAndShowDialogListener implements DialogInterface.OnClickListener {

    final FtpTransfer transfer;

    CancelAndShowDialogListener(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Runs after cancel so the two dialogs are not shown at once.
        transfer.showDialog(FtpTransfer.DIALOG_FTP_DOWNLOAD);
    }
}
