package de.elvaza.ui.activity;

import android.os.Handler;
import android.os.Message;

import de.elvaza.R;

/**
 * Runs on the handler's thread. arg1 carries the maximum and arg2 the current progress.
 */
class ExternalDataProgressHandler extends Handler
{
    final ExternalDataHandler handler;
    
    ExternalDataProgressHandler(ExternalDataHandler handler)
    {
        this.handler = handler;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        int maxValue = msg.arg1;
        int progressValue = msg.arg2;
        
        // a progress of Integer.MAX_VALUE signals that the transfer is done
        if (progressValue == Integer.MAX_VALUE)
        {
            // tempPath gets the done message, which depends on importMode, unless a failure
            // message is there already; then the activity finishes.
            if (handler.tempPath == null)
                handler.tempPath = handler.getString(handler.importMode? R.string.external_data_handler_import_done : R.string.external_data_handler_export_done);
            handler.finish();
        }
        else
        {
            handler.progressDialog.setMax(maxValue);
            handler.progressDialog.setProgress(progressValue);
        }
    }
}
