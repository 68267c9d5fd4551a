/*
 * Checks the main screen, MainActivity, against the test camera: connecting on launch, switching
 * between photo and video, taking a photo, recording, refusing without a card, refreshing, losing
 * Wi-Fi, exiting, rotating and opening the other screens. Each test starts with startConnected,
 * which waits for the connection. It then watches the camera's recorded requests, its mode, card
 * and recording state, and the files written to the card folder. The failure paths are reached by
 * switching off the camera's card or answers partway through a test.
 */
package com.welnorel.camking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.wearcam.rtsp.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void connectsOnStart() {
        MainActivity main = startConnected().get();
        // The camera's date must equal today's local date as yyyy-MM-dd; its time is only checked
        // to be non-empty, since seconds may pass.
        assertEquals("1080P 30fps", main.mainsettingshow.getText().toString());
        assertEquals(main.getString(R.string.Connect_camera), main.lianjie_Text1.getText().toString());
        assertTrue(enabled(main.recordingButton));
        assertTrue(enabled(main.findViewById(R.id.settingButton)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), camera.date());
        assertFalse(camera.time().isEmpty());
        // The live preview player exists once connected, read from the private videoPlayerView
        // field.
        assertTrue(preview(main).getPlayerState());
    }

    @Test
    public void switchesBetweenPhotoAndVideo() {
        MainActivity main = startConnected().get();
        main.findViewById(R.id.switch_photo_video).performClick();
        // The first switch moves the camera to mode 0 and gives the button the camera_bt drawable,
        // and the preview's mFilePath, the source the next play() uses, becomes an HTTP stream.
        await(() -> camera.mode() == 0 && main.recordingButton.isEnabled());
        assertEquals(R.drawable.camera_bt, shadowOf(main.recordingButton.getBackground()).getCreatedFromResId());
        assertEquals("http://192.168.1.254:8192", ReflectionHelpers.getField(preview(main), "mFilePath"));

        main.findViewById(R.id.switch_photo_video).performClick();
        await(() -> camera.mode() == 1 && main.recordingButton.isEnabled());
        assertEquals(R.drawable.shoot, shadowOf(main.recordingButton.getBackground()).getCreatedFromResId());
        // Switching back returns the camera to mode 1 and the preview to an RTSP source.
        assertEquals("rtsp://192.168.1.254:554/xxx.mov", ReflectionHelpers.getField(preview(main), "mFilePath"));
    }

    @Test
    public void takesAPhoto() {
        MainActivity main = startConnected().get();
        main.findViewById(R.id.switch_photo_video).performClick();
        await(() -> camera.mode() == 0 && main.recordingButton.isEnabled());
        main.recordingButton.performClick();
        // The button is disabled the moment it is pressed and comes back once the camera answers,
        // after which exactly one photo is on the card.
        assertFalse(main.recordingButton.isEnabled());
        await(() -> enabled(main.recordingButton));
        assertEquals(1, new File(CARD, "CARDV/PHOTO").list().length);

        camera.setAnswering(false);
        // With answers off, the test waits until the button accepts clicks again; the shot must
        // then end in the error toast with the button enabled, not stuck greyed.
        await(main.recordingButton::isClickable);
        main.recordingButton.performClick();
        await(() -> main.getString(R.string.error).equals(latestToast()) && enabled(main.recordingButton));
    }

    @Test
    public void recordsWithTheTimerRunning() {
        MainActivity main = startConnected().get();
        main.recordingButton.performClick();
        // While recording, the timer runs from 00:0x, the rec mark shows and the settings button
        // is disabled.
        await(() -> camera.isRecording() && main.timeText.getText().toString().startsWith("00:0"));
        assertEquals(View.VISIBLE, main.rec.getVisibility());
        assertFalse(main.findViewById(R.id.settingButton).isEnabled());

        // Stopping needs the button to be clickable again; the camera then holds one movie file
        // and settings come back.
        await(main.recordingButton::isClickable);
        main.recordingButton.performClick();
        await(() -> !camera.isRecording() && main.rec.getVisibility() == View.GONE);
        assertEquals(1, new File(CARD, "CARDV/MOVIE").list().length);
        assertTrue(main.findViewById(R.id.settingButton).isEnabled());
    }

    @Test
    public void recordingRefusedWithoutACard() {
        camera.setCard(false);
        MainActivity main = startConnected().get();
        // sent marks the request count, so that sentSince below looks only at requests made after
        // the press.
        int sent = camera.requests().size();
        main.recordingButton.performClick();
        // The camera reported no card at connect, so the press is refused on the phone with a
        // toast and no request holding cmd=2001 is sent.
        assertEquals("no sd", latestToast());
        assertFalse(sentSince(sent, "cmd=2001"));

        camera.setCard(true);
        // A fresh connection sees the card, which is then removed, so the phone's own check passes
        // and the failure comes from the camera's side, ending in the error toast with no
        // recording.
        ActivityController<MainActivity> again = startConnected();
        camera.setCard(false);
        again.get().recordingButton.performClick();
        await(() -> again.get().getString(R.string.error).equals(latestToast()));
        assertFalse(camera.isRecording());

        camera.setCard(true);
        // With the card back but answers off, an unanswered request must also end in the error
        // toast.
        camera.setAnswering(false);
        ShadowToast.reset();
        await(() -> again.get().recordingButton.isClickable() && again.get().recordingButton.isEnabled());
        again.get().recordingButton.performClick();
        await(() -> again.get().getString(R.string.error).equals(latestToast()));
    }

    @Test
    public void refreshResendsTheMode() {
        MainActivity main = startConnected().get();
        int sent = camera.requests().size();
        // Refresh disables the record button until the camera has received a request holding
        // cmd=3001&par=1 and the button is enabled again.
        main.findViewById(R.id.refreshButton).performClick();
        assertFalse(main.recordingButton.isEnabled());
        await(() -> sentSince(sent, "cmd=3001&par=1") && enabled(main.recordingButton));
    }

    @Test
    public void wifiDropGreysTheControls() {
        MainActivity main = startConnected().get();
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        await(() -> !main.recordingButton.isEnabled());
        // Disconnected controls are dimmed to alpha 75, while enabled() in the base class requires
        // 254.
        assertEquals(75, main.recordingButton.getBackground().getAlpha());
        assertEquals(main.getString(R.string.disconnected), main.lianjie_Text1.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_wifitu).getVisibility());
        assertFalse(AppContext.mBuuton);
    }

    @Test
    public void secondBackStopsTheSessionAndExits() {
        MainActivity main = startConnected().get();
        int sent = camera.requests().size();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast and keeps the activity open.
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.Again_exit_program), latestToast());
        assertFalse(main.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The second back calls System.exit; a security manager that refuses exit turns that call
        // into a SecurityException the test can catch, and it allows every other permission so the
        // run goes on. The previous manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Reaching this line means no exit was attempted.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
        // The session stop request may arrive after the exit attempt, so it is awaited rather than
        // asserted at once.
        await(() -> sentSince(sent, "/cgi-bin/cgi?CMD=SESSION_STOP"));
    }

    @Test
    public void rotationResizesThePreviewAndTapsToggleTheBars() {
        ActivityController<MainActivity> controller = startConnected();
        MainActivity main = controller.get();
        View surface = main.findViewById(R.id.surface_view);
        View bottom = main.findViewById(R.id.bottom_bar_main);
        // Landscape applied through configurationChange sizes the preview to the screen width with
        // a 16:9 height; the division comes first, so a width of 810 gives 810 / 16 = 50, times 9
        // = 450.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        assertEquals(metrics.widthPixels, params.width);
        assertEquals(metrics.widthPixels / 16 * 9, params.height);

        // In landscape one tap hides the bottom bar and the logo, and a second tap shows the bar
        // again.
        tap(surface);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logo_image).getVisibility());
        tap(surface);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Back in portrait, a tap leaves the bar visible.
        tap(surface);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void buttonsOpenSettingsAndFiles() {
        MainActivity main = startConnected().get();
        main.findViewById(R.id.settingButton).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.multimedia).performClick();
        assertEquals(FilesListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pressing multimedia also sets Constants.isList, which freshCameraAndApp clears before
        // each test.
        assertTrue(Constants.isList);
    }

    private static VideoPlayerView preview(MainActivity main) {
        // Reads MainActivity's private videoPlayerView field by reflection, so the name must match
        // that field.
        return ReflectionHelpers.getField(main, "videoPlayerView");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at 5,5 with no DOWN before it, and the preview's tap handling
        // reacts to it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
