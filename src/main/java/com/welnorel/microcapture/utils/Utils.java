/*
 * Small helpers: a plain-HTTP GET that returns the body as text, a preference lookup, a one-button
 * dialog and a connectivity check.
 */
package com.welnorel.microcapture.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.welnorel.camking.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class Utils {

    /**
     * The body of a GET request to url. The client knows plain HTTP only: Android carries older
     * copies of HttpClient's TLS classes, which its default client cannot start with.
     */
    public static String executeHttpGet(String url) throws ClientProtocolException, IOException {
        // Builds a new minimal client on each call with only the http scheme registered, so an
        // https URL fails with an exception instead of connecting.
        CloseableHttpClient client = HttpClients.createMinimal(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
        try {
            // The body is returned whatever the status code; UTF-8 is used when the response names
            // no charset.
            return EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8");
        } finally {
            // Closing in finally releases the connection manager even when execute or reading the
            // body throws.
            client.close();
        }
    }

    /** A value stored in the app's preferences, or "" when none is. */
    public static String getShared(Context context, String key) {
        // A missing key reads as the empty string, so an unset key looks the same as a stored
        // empty value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void SimpleTipsDialog(Context context, String title, String message) {
        // The confirm button has no listener; pressing it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.confirm, null).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
