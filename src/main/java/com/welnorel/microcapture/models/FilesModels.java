/*
 * Every field is fixed at construction except the download flag.
 */
package com.welnorel.microcapture.models;

import java.io.Serializable;

/** A file on the camera or on the phone, as the lists and the viewer show it. */
public class FilesModels implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;
    private String mText;
    private String mSize;
    /**
     * For camera files PullFilesParser stores the path without its drive, such as
     * CARDV/MOVIE/x.MOV; FileUtil treats phone files' paths as local paths.
     */
    private String mPath;
    private String mTime;
    /**
     * For camera files this comes from the TIMECODE element; FileComparator sorts newest first by
     * it.
     */
    private long mLastModified;
    /**
     * Starts false; UpdateApkThread clears it again when a download fails.
     */
    private boolean isDownload;

    public FilesModels(String text, String size, String path, String time, long lastModified) {
        mText = text;
        mSize = size;
        mPath = path;
        mTime = time;
        mLastModified = lastModified;
    }

    public String getmText() {
        return mText;
    }

    public String getmSize() {
        return mSize;
    }

    public String getmPath() {
        return mPath;
    }

    public String getmTime() {
        return mTime;
    }

    public long getmLastModified() {
        return mLastModified;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
}
