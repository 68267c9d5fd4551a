package com.welnorel.camking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.DataCacheManager;
import com.welnorel.microcapture.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * Runs the app against one camera stand-in on this machine, which the camera-address setting
 * points at before the app first reads it. Each test starts from an empty card and default
 * settings.
 */
public abstract class AppTestBase {
    static final File CARD;
    static final CameraStandIn camera;

    static {
        try {
            CARD = Files.createTempDirectory("camera").toFile();
            camera = new CameraStandIn(0, CARD);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        String address = "http://127.0.0.1:" + camera.port() + "/";
        System.setProperty("camera.address", address);
        System.setProperty("camera.stop.url", address + "cgi-bin/cgi?CMD=SESSION_STOP");
    }

    @Before
    public void freshCameraAndApp() {
        DataCacheManager.clearCacheFolder(new File(CARD, "CARDV/PHOTO"));
        DataCacheManager.clearCacheFolder(new File(CARD, "CARDV/MOVIE"));
        camera.setCard(true);
        camera.restoreSettings();
        AppContext.mBuuton = false;
        AppContext.cmdModelList = null;
        Constants.isList = false;
        Constants.isMultiSelect = false;
        Constants.isdownLoading = 0;
        Constants.newsettingvalue = "";
        Constants.photoValue = "";
        Constants.isLandscape = false;
        AppStart.registerSounds();
    }

    @After
    public void letRequestsFinish() {
        await(() -> ((ThreadPoolExecutor) AppContext.mExcutors).getActiveCount() == 0);
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the main thread's messages, and lets time pass, until done holds. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; the camera got " + camera.requests(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the app as the launcher does and waits until it has connected to the camera. */
    static ActivityController<MainActivity> startConnected() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welnorel.camking");
        int sent = camera.requests().size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        await(() -> AppContext.mBuuton && main.mainsettingshow.getText().length() > 0
                && sentSince(sent, "cmd=3006"));
        return controller;
    }

    /** Whether the camera has received a request holding fragment since its request number from. */
    static boolean sentSince(int from, String fragment) {
        return camera.requests().stream().skip(from).anyMatch(request -> request.contains(fragment));
    }

    static boolean enabled(View view) {
        return view.isEnabled() && view.getBackground().getAlpha() == 254;
    }

    static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
