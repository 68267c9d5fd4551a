package com.welnorel.microcapture.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.welnorel.camking.MainActivity;
import com.welnorel.camking.R;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.models.FilesModels;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

public class HDCamUtils {
    /** Cleared whenever the camera's file list is loaded. */
    public static boolean bFormat = false;

    /** The body of a GET request to url, or null when it fails. */
    public static String executeHttpGet(String url) {
        try {
            return Utils.executeHttpGet(url);
        } catch (Exception e) {
            Logi.e("HDCamUtils", "GET " + url + " failed: " + e);
            return null;
        }
    }

    /** A spinning progress dialog, already shown. */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.show();
        return dialog;
    }

    /** The progress dialog shown while the camera's file list loads. */
    public static ProgressDialog showProgressDialogList(Context context) {
        return showProgressDialog(context);
    }

    /** The folder that downloads are saved in, made when missing. */
    public static String getFilePath() {
        File dir = AppContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String formatLongToTimeStr(long ms) {
        return MainActivity.millisToString(ms);
    }

    /**
     * Appends page number page (10 entries a page) of a saved file listing to list, skipping the
     * entries it already holds. The camera's list is not saved as text, so for it there is nothing
     * to add.
     */
    public static void listAddItem(StringBuilder listing, int page, List<FilesModels> list) {
        List<FilesModels> all;
        try {
            all = new PullFilesParser().parse(new ByteArrayInputStream(listing.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            return;
        }
        for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) {
            boolean held = false;
            for (FilesModels item : list) {
                held |= item.getmPath().equals(all.get(i).getmPath());
            }
            if (!held) {
                list.add(all.get(i));
            }
        }
    }
}
