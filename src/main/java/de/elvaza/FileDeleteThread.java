/*
 * Background thread that tries to delete every entry of both arrays. Null arrays are skipped and
 * delete results are ignored.
 */
package de.elvaza;

import java.io.File;

final class FileDeleteThread extends Thread {

    final File[] files;
    final File[] cacheFiles;

    FileDeleteThread(File[] files, File[] cacheFiles) {
        this.files = files;
        this.cacheFiles = cacheFiles;
    }

    @Override
    public void run() {
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        if (cacheFiles != null) {
            for (File f : cacheFiles) {
                f.delete();
            }
        }
    }

}
