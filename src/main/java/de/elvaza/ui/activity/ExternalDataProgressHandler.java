package de.elvaza.ui.activity;

import android.os.Handler;
import android.os.Message;

import de.elvaza.R;

/**
 * Runs on the handler's thread. arg1 carries the maximum and arg2 the current progress.
 */
class ExternalDataProgressHandler extends Handler
{
    final ExternalDataHandler dataHandler;
    
    ExternalDataProgressHandler(ExternalDataHandler dataHandler)
    {
        this.dataHandler = dataHandler;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        int maxValue = msg.arg1;
        int progressValue = msg.arg2;
        
        // a progress of Integer.MAX_VALUE signals that the transfer is done
        if (progressValue == Integer.MAX_VALUE)
        {
            // resultMessage gets the done message, which depends on importMode, unless a failure
            // message is there already; then the activity finishes.
            if (dataHandler.resultMessage == null)
                dataHandler.resultMessage = dataHandler.getString(dataHandler.importMode? R.string.external_data_handler_import_done : R.string.external_data_handler_export_done);
            dataHandler.finish();
        }
        else
        {
            dataHandler.progressDialog.setMax(maxValue);
            dataHandler.progressDialog.setProgress(progressValue);
        }
    }
}
