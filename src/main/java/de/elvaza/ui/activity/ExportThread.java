package de.elvaza.ui.activity;

import android.os.Handler;

/**
 * Exports the data first. Images follow on the same thread only when exportImages is set.
 */
class ExportThread extends Thread
{
    private Handler handler;
    final ExternalDataHandler dataHandler;
    
    ExportThread(ExternalDataHandler dataHandler, Handler progressHandler)
    {
        this.dataHandler = dataHandler;
        this.handler = progressHandler;
    }
    
    @Override
    public void run()
    {
        dataHandler.runExport(handler);
        if (dataHandler.exportImages)
        {
            dataHandler.exportImages(handler);
        }
    }
}
