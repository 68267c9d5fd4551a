package com.welnorel.microcapture.helpers;

import android.app.Application;
import android.content.Context;

import com.welnorel.microcapture.api.NovaTekApi;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.CmdModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The application: holds the camera link's shared state. */
public class AppContext extends Application {
    /** True once the camera is connected and its settings are read. */
    public static boolean mBuuton = false;
    /** Runs every camera request and the screens' background work. */
    public static ExecutorService mExcutors = Executors.newCachedThreadPool();
    /** The camera's settings from its last reply. */
    public static List<CmdModel> cmdModelList;
    private static AppContext instance;
    private final AmbaApiInterface api = new NovaTekApi();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AmbaApiInterface getApiVersion(Context context) {
        return ((AppContext) context.getApplicationContext()).api;
    }

    /** The session token sent with the command socket's requests; no reply hands this camera one. */
    public static int getToken() {
        return 0;
    }
}
