package com.welnorel.microcapture.utils;

import android.os.Handler;

import com.welnorel.microcapture.models.FilesModels;

import java.util.ArrayList;
import java.util.List;

/** State shared by the screens, and the camera's addresses. */
public class Constants {
    /** The camera's address, ending with "/"; the system property camera.address sets another. */
    public static String CAMERA_ADDRESS = System.getProperty("camera.address", "http://192.168.1.254/");
    /** Asked on exit to end the session; the system property camera.stop.url sets another. */
    public static String SESSION_STOP_URL = System.getProperty("camera.stop.url",
            "http://192.168.42.1/cgi-bin/cgi?CMD=SESSION_STOP");
    /** The main screen's handler; replies that no screen waits for are posted here. */
    public static Handler handler;
    public static int isBrokenPipe = 0;
    public static boolean isLandscape = false;
    public static boolean isList = false;
    public static boolean isMultiSelect = false;
    public static boolean isPictures = false;
    public static boolean isRecord = false;
    /** The viewer of a phone file offers sharing. */
    public static boolean isShare = true;
    public static boolean isStartSession = false;
    public static boolean isStop_VF = false;
    /** 1 while a download runs, 2 once one has finished. */
    public static int isdownLoading = 0;
    public static String newsettingvalue = "";
    public static String photoValue = "";
    public static String videoValue = "";
    public static List<FilesModels> resultall = new ArrayList<FilesModels>();
    public static int whichOne = 1;
}
