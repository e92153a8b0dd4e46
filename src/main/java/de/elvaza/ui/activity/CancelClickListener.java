/*
 * Dialog button handler that only cancels its own dialog and leaves the transfer activity as it
 * is.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final FtpTransfer transfer;

    CancelClickListener(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
