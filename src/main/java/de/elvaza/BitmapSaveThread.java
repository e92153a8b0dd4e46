/*
 * Background thread that writes one bitmap to a file as PNG and optionally recycles it afterwards;
 * any failure is swallowed.
 */
package de.elvaza;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

final class BitmapSaveThread extends Thread {

    final File file;
    final Bitmap bitmap;
    final boolean recycleAfterSave;

    BitmapSaveThread(File file, Bitmap bitmap, boolean recycleAfterSaving) {
        this.file = file;
        this.bitmap = bitmap;
        this.recycleAfterSave = recycleAfterSaving;
    }

    @Override
    public void run() {
        try {
            final FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Recycling happens only after a successful write and close, so a failed save leaves
            // the bitmap usable.
            if (recycleAfterSave) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // we don't care if writing fails....
        }
    }

}
