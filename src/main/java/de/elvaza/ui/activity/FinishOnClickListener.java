/*
 * Dialog button handler that closes the transfer activity when it is built with finishOnClick
 * true; with false, a click leaves the activity open.
 */
package de.elvaza.ui.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final FtpTransfer transfer;
    final boolean     finishOnClick;

    FinishOnClickListener(FtpTransfer transfer, boolean finishOnClick) {
        this.transfer = transfer;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnClick) {
            transfer.finish();
        }
    }
}
