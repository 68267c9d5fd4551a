package com.welnorel.microcapture.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.welnorel.camking.FilesListActivity;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.DataCacheManager;
import com.welnorel.microcapture.models.FilesModels;

import java.io.File;
import java.util.List;

public class FileUtil {

    /** The app's internal cache folder of that name. */
    public static String getInternalCachePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Deletes the phone files and the thumbnails saved beside them, then sends DELETE_RETURN to
     * handler.
     */
    public static void deleteFile(Context context, final List<FilesModels> files, ProgressDialog pd,
                                  final Handler handler) {
        AppContext.mExcutors.execute(new Runnable() {
            @Override
            public void run() {
                for (FilesModels file : files) {
                    String path = file.getmPath();
                    clearObject(path);
                    clearObject(thumbnailOf(path));
                }
                handler.sendEmptyMessage(FilesListActivity.DELETE_RETURN);
            }
        });
    }

    /** The thumbnail that a download saves beside a phone file: "a.MOV" and "a.JPG" have "a_thm.JPG". */
    public static String thumbnailOf(String path) {
        return path.substring(0, path.lastIndexOf('.')) + "_thm.JPG";
    }

    /** Deletes that file. */
    public static void clearObject(String path) {
        new File(path).delete();
    }

    /** Empties that folder. */
    public static void DeleteFile(String path) {
        DataCacheManager.clearCacheFolder(new File(path));
    }
}
