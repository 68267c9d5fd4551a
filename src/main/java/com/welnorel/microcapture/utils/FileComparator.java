package com.welnorel.microcapture.utils;

import com.welnorel.microcapture.models.FilesModels;

import java.util.Comparator;

/** Newest first: by name, which the camera stamps with the date, or by last-modified time. */
public class FileComparator implements Comparator<FilesModels> {
    private boolean compareByName = false;

    public void setCompareByName(boolean compareByName) {
        this.compareByName = compareByName;
    }

    @Override
    public int compare(FilesModels a, FilesModels b) {
        if (compareByName) {
            return b.getmText().compareTo(a.getmText());
        }
        return Long.compare(b.getmLastModified(), a.getmLastModified());
    }
}
