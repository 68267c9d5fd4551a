/*
 * Shows a string resource as a long or short toast; as Toast requires, callers must be on a thread
 * with a Looper, usually the main one.
 */
package com.welnorel.microcapture.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
