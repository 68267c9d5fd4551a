/*
 * Empties a folder recursively and leaves the folder itself in place.
 */
package com.welnorel.microcapture.helpers;

import java.io.File;

public class DataCacheManager {

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clearCacheFolder(File dir) {
        // listFiles gives null when dir is not a readable directory, so a null or plain-file dir
        // does nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subdirectory is emptied first because File.delete fails on a directory that
                // still has entries.
                clearCacheFolder(child);
            }
            child.delete();
        }
    }
}
