/*
 * Background thread that runs the import with the given progress handler. Afterwards it imports
 * images on the same thread, but only if imagesAvailable is set.
 */
package de.elvaza.ui.activity;

import android.os.Handler;

class ImportThread extends Thread
{
    private Handler handler;
    final ExternalDataHandler dataHandler;
    
    ImportThread(ExternalDataHandler dataHandler, Handler progressHandler)
    {
        this.dataHandler = dataHandler;
        this.handler = progressHandler;
    }
    
    @Override
    public void run()
    {
        dataHandler.runImport(handler);
        if (dataHandler.imagesAvailable)
        {
            dataHandler.importImages(handler);
        }
    }
}
