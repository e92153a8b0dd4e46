package de.elvaza;

import java.io.File;
import java.util.ArrayList;

import de.elvaza.database.model.CacheEntry;

final class CacheCleanupThread extends Thread {

    final CacheEntry[] cacheEntries;
    final File[] files;
    final File[] cacheFiles;

    CacheCleanupThread(CacheEntry[] paths, File[] files, File[] cacheFiles) {
        this.cacheEntries = paths;
        this.files = files;
        this.cacheFiles = cacheFiles;
    }

    @Override
    public void run() {
        if (cacheEntries != null && cacheEntries.length > 0) {
            final ArrayList<String> knownPaths = new ArrayList<String>();
            for (CacheEntry entry : cacheEntries) {
                knownPaths.add(entry.path);
            }
            if (files != null) {
                for (File f : files) {
                    final String newPath = f.getAbsolutePath();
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
