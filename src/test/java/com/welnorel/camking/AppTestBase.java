package com.welnorel.camking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;


import com.welnorel.microcapture.adapter.FilesListAdapter;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.DataCacheManager;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.views.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
        camera.setAnswering(true);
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

    /** Puts a file on the camera's card, kind PHOTO or MOVIE, modified at the given time. */
    static File onCard(String kind, String name, long modified) throws IOException {
        File file = new File(CARD, "CARDV/" + kind + "/" + name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    /** Opens the files screen from a connected main screen and waits for the camera's list. */
    static FilesListActivity openFiles() {
        AppContext.mBuuton = true;
        Constants.isList = true;
        FilesListActivity files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        await(() -> rows(files) != null);
        return files;
    }

    /** The camera list's rows, without its header and footer. */
    static FilesListAdapter rows(FilesListActivity files) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView(files).getAdapter();
        return adapter == null ? null : (FilesListAdapter) adapter.getWrappedAdapter();
    }

    static ListView listView(FilesListActivity files) {
        return ((PullDownListView) files.findViewById(R.id.files_list)).mListView;
    }

    /** Opens the viewer as the files screen asks for it. */
    static FileActivity openViewer(FilesListActivity files) {
        Intent intent = shadowOf(files).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileActivity.class, intent).setup().get();
    }

    static boolean enabled(View view) {
        return view.isEnabled() && view.getBackground().getAlpha() == 254;
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
