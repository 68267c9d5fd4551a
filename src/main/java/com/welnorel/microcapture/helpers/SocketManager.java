/*
 * Opens a fresh TCP connection for each request, writes the request map as one UTF-8 JSON object
 * and closes the connection without reading a reply. getInstance hands out one shared instance.
 */
package com.welnorel.microcapture.helpers;

import com.welnorel.microcapture.utils.Logi;

import org.json.JSONObject;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * Sends JSON requests to the camera's command socket, at the "host:port" that the system property
 * camera.socket gives.
 */
public class SocketManager {
    private static SocketManager instance;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void sendTCP(Map<String, Object> request) {
        String address = System.getProperty("camera.socket");
        if (address == null) {
            Logi.e("SocketManager", "no camera.socket set; not sent: " + request);
            return;
        }
        int colon = address.lastIndexOf(':');
        try {
            Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            try {
                socket.getOutputStream().write(new JSONObject(request).toString().getBytes("UTF-8"));
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            // Connection and write errors are logged and swallowed, so callers get no sign of an
            // I/O failure.
            Logi.e("SocketManager", "send to " + address + " failed: " + e);
        }
    }
}
