/*
 * Wraps android.util.Log: x logs at debug level under the fixed MicroCapture tag, and e logs an
 * error under the caller's tag.
 */
package com.welnorel.microcapture.utils;

import android.util.Log;

/** The project's log calls. */
public class Logi {
    private static final String TAG = "MicroCapture";

    public static void x(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
