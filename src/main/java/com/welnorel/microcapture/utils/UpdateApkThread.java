/*
 * Constructing one starts the download: the constructor marks a download as running and submits
 * the object to the shared executor as a Runnable, so Thread.start is not used. run copies the
 * HTTP response to dir/fileName. On success it reports to the listener on the main looper and
 * starts the follow-up camera request. On failure it deletes the partial file and resets the
 * download state.
 */
package com.welnorel.microcapture.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnorel.microcapture.adapter.FilesListAdapter;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.HttpThreadHelper;
import com.welnorel.microcapture.models.FilesModels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a camera file into a folder of the phone, then saves its thumbnail beside it. The
 * listener hears of the download on the main thread.
 */
public class UpdateApkThread extends Thread {
    private final String url;
    private final File target;
    private final FilesModels file;
    private final int position;
    private final FilesListAdapter.onDownloadLisener listener;

    public UpdateApkThread(String url, String dir, String fileName, Context context, FilesModels file,
                           int position, FilesListAdapter.onDownloadLisener listener) {
        this.url = url;
        this.target = new File(dir, fileName);
        this.file = file;
        this.position = position;
        this.listener = listener;
        // Set before the task is queued, so it already reads 1 when the constructor returns.
        Constants.isdownLoading = 1;
        AppContext.mExcutors.execute(this);
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect step times out, after 10 seconds; no read timeout is set, so a
            // stalled transfer holds its pool thread.
            connection.setConnectTimeout(10000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            Logi.e("UpdateApkThread", "download of " + url + " failed: " + e);
            // Removes the partial file so none is left behind, and returns the model's flag and
            // the shared counter to idle.
            target.delete();
            file.setDownload(false);
            Constants.isdownLoading = 0;
            return;
        }
        // The listener is called on the main thread, not on the pool thread running the copy.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.downLoadSuccess(position, file);
            }
        });
        // Built from the camera address, the file's camera path and the query ?custom=1&cmd=4001;
        // it is reached only after a successful copy.
        new HttpThreadHelper(Constants.CAMERA_ADDRESS, file.getmPath(), "?custom=1&cmd=4001");
    }
}
