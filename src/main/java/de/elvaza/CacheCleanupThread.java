/*
 * Background pass that deletes files in the image directory whose absolute paths are not among the
 * given image records, along with each such file's cached scaled copies. With null or empty
 * records it deletes nothing at all.
 */
package de.elvaza;

import java.io.File;
import java.util.ArrayList;

import de.elvaza.database.model.ImageRecord;

final class CacheCleanupThread extends Thread {

    final ImageRecord[] imageRecords;
    final File[] files;
    final File[] cacheFiles;

    CacheCleanupThread(ImageRecord[] imageRecords, File[] files, File[] cacheFiles) {
        this.imageRecords = imageRecords;
        this.files = files;
        this.cacheFiles = cacheFiles;
    }

    @Override
    public void run() {
        if (imageRecords != null && imageRecords.length > 0) {
            final ArrayList<String> knownPaths = new ArrayList<String>();
            for (ImageRecord record : imageRecords) {
                knownPaths.add(record.path);
            }
            if (files != null) {
                for (File f : files) {
                    final String newPath = f.getAbsolutePath();
                    // The lookup scans the list linearly, so cost grows with files times records.
                    // Cache entries match by a "name_" prefix, which is the naming BitmapLoader
                    // uses for its scaled files.
                    if (!knownPaths.contains(newPath)) {
                        f.delete();
                        if (cacheFiles != null) {
                            for (File cacheFile : cacheFiles) {
                                if (cacheFile.getName().startsWith(f.getName() + "_")) {
                                    cacheFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
