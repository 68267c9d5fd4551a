package com.welnorel.camking;

import java.io.File;
import java.io.FileFilter;

/** Accepts the photos and videos that the files screen lists, not their thumbnails. */
public class PlaylistFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return !name.contains("_thm")
                && (name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".mov"));
    }
}
