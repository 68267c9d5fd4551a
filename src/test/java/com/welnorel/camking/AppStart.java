package com.welnorel.camking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welnorel.microcapture.helpers.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the launcher does, against the camera at the
 * camera.address setting, and prints what the main screen shows once connected. Not a test: run
 * it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        registerSounds();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welnorel.camking");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int i = 0; i < 100 && !(AppContext.mBuuton && main.mainsettingshow.getText().length() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("connection: " + main.lianjie_Text1.getText() + " / " + main.lianjie_Text2.getText());
        System.out.println("settings label: " + main.mainsettingshow.getText());
        for (int id : new int[]{R.id.settingButton, R.id.switch_photo_video, R.id.recording, R.id.multimedia}) {
            View control = main.findViewById(id);
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + (control.isEnabled() ? "enabled" : "disabled"));
        }
    }

    /** The host's part: tells the media player the app's sounds, which it cannot decode here. */
    static void registerSounds() {
        for (int sound : new int[]{R.raw.video_record, R.raw.camera_click}) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.welnorel.camking/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }
}
