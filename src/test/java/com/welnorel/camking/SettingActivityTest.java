/*
 * Robolectric tests drive SettingActivity and GridSettingActivity against the camera helper and
 * card folder inherited from AppTestBase, and check preference summaries, the statuses the camera
 * ends up holding, toasts and dialogs. Each settings test starts from openSettings, which builds
 * the activity through its lifecycle and then waits until the movie-size summary is filled, so no
 * assertion runs on blank summaries. Preference clicks go through click, which calls the
 * registered listener directly, and the dialogs they open are answered through confirm.
 */
package com.welnorel.camking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    private static SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Summaries stay empty until the camera's settings have been read, so waiting on one of
        // them here keeps later asserts from racing that read.
        await(() -> summary(settings, "_MOVIE_SIZE").length() > 0);
        return settings;
    }

    private static String summary(SettingActivity settings, String key) {
        CharSequence summary = settings.findPreference(key).getSummary();
        // getSummary can be null for a preference that was never given one; mapping null to an
        // empty string lets await conditions and assertEquals compare text without a null check.
        return summary == null ? "" : summary.toString();
    }

    private static void click(SettingActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Calling the stored listener avoids laying out and clicking a preference view; a
        // preference with no listener would throw a NullPointerException here instead of failing
        // an assertion.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void showsTheCameraSettings() {
        SettingActivity settings = openSettings();
        assertEquals("1080P 30fps", summary(settings, "_MOVIE_SIZE"));
        assertEquals("12M", summary(settings, "_PHOTO_SIZE"));
        assertEquals("On", summary(settings, "_DATE_TIME"));
        assertEquals("+0.0", summary(settings, "_VIDEO_EV_"));
        assertEquals("On", summary(settings, "_MOVIE_AUDIO"));
        // The stored list value is 0 while the summary carries the label, so both sides of the
        // ListPreference are checked.
        assertEquals("0", ((ListPreference) settings.findPreference("_MOVIE_SIZE")).getValue());
    }

    @Test
    public void changedSettingReachesTheCameraAndIsReloaded() {
        SettingActivity settings = openSettings();
        Preference movieSize = settings.findPreference("_MOVIE_SIZE");
        // Returning false keeps Android from storing the new value itself; the 720P label only
        // appears once the change has gone through the camera and the settings were reloaded,
        // which the await below waits for.
        assertFalse(settings.onPreferenceChange(movieSize, "2"));
        await(() -> summary(settings, "_MOVIE_SIZE").equals("720P 30fps"));
        // Choosing list value 2 is expected to leave command 2002 at status 6, so the list value
        // and the status the camera holds are not the same number.
        assertEquals(6, camera.status(2002));
        assertEquals("720P 30fps", Constants.newsettingvalue);
        assertEquals(settings.getString(R.string.modify_success), latestToast());

        // Likewise list value 9 is expected to show -1.0 and reach command 2005 unchanged as 9.
        settings.onPreferenceChange(settings.findPreference("_VIDEO_EV_"), "9");
        await(() -> summary(settings, "_VIDEO_EV_").equals("-1.0"));
        assertEquals(9, camera.status(2005));

        // With the camera not answering, the change must fail: an error toast, the latest dialog
        // closed, and the old 12M summary kept.
        camera.setAnswering(false);
        settings.onPreferenceChange(settings.findPreference("_PHOTO_SIZE"), "1");
        await(() -> settings.getString(R.string.error).equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12M", summary(settings, "_PHOTO_SIZE"));
    }

    @Test
    public void statusesOutsideTheListsAreHandled() throws IOException {
        // Writes statuses for commands 2002 and 1002 straight to the camera, bypassing the
        // activity, before it reads them for the first time.
        Utils.executeHttpGet(Constants.CAMERA_ADDRESS + "?custom=1&cmd=2002&par=2");
        Utils.executeHttpGet(Constants.CAMERA_ADDRESS + "?custom=1&cmd=1002&par=9");
        SettingActivity settings = openSettings();
        // The asserts expect command 2002 to be written back as 4 and shown as 1080P 30fps, while
        // status 9 for photo size leaves an empty summary and list value 0.
        assertEquals(4, camera.status(2002));
        assertEquals("1080P 30fps", summary(settings, "_MOVIE_SIZE"));
        assertEquals("", summary(settings, "_PHOTO_SIZE"));
        assertEquals("0", ((ListPreference) settings.findPreference("_PHOTO_SIZE")).getValue());
    }

    @Test
    public void formatEmptiesTheCard() throws IOException {
        // A ten-byte photo on the card gives the format command something to remove.
        Files.write(new File(CARD, "CARDV/PHOTO/2026_1217_153000_001.JPG").toPath(), new byte[10]);
        SettingActivity settings = openSettings();
        click(settings, "formatting");
        confirm();
        await(() -> settings.getString(R.string.formattingtrue).equals(latestToast()));
        // If formatting removed the folder itself, list() would return null and this line would
        // throw rather than assert.
        assertEquals(0, new File(CARD, "CARDV/PHOTO").list().length);

        // Without a card, and then with a card but a camera that does not answer, formatting is
        // expected to report the same failure toast.
        camera.setCard(false);
        click(settings, "formatting");
        confirm();
        await(() -> settings.getString(R.string.formattingfalse).equals(latestToast()));

        camera.setCard(true);
        camera.setAnswering(false);
        // Clears recorded toasts so the failure toast from the previous step cannot satisfy the
        // next wait on its own.
        ShadowToast.reset();
        click(settings, "formatting");
        confirm();
        await(() -> settings.getString(R.string.formattingfalse).equals(latestToast()));
    }

    @Test
    public void clearCacheEmptiesTheAppsFolders() throws IOException {
        SettingActivity settings = openSettings();
        File cached = new File(settings.getCacheDir(), "old.jpg");
        File stored = new File(settings.getFilesDir(), "old.txt");
        Files.write(cached.toPath(), new byte[10]);
        Files.write(stored.toPath(), new byte[10]);
        // Files are expected to vanish from both the cache directory and the files directory after
        // confirming.
        click(settings, "the_cache");
        confirm();
        await(() -> settings.getString(R.string.clearcachetrue).equals(latestToast()));
        assertFalse(cached.exists());
        assertFalse(stored.exists());
    }

    @Test
    public void wifiPasswordNeedsEightToElevenCharacters() {
        SettingActivity settings = openSettings();
        click(settings, "wifi_update");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.edit_dialog_input);
        Button ok = dialog.findViewById(R.id.edit_dialog_username_ok);
        // Seven and twelve characters leave OK unclickable and ten characters enable it; the exact
        // lengths at the edges are not probed here.
        input.setText("1234567");
        assertFalse(ok.isClickable());
        input.setText("123456789012");
        assertFalse(ok.isClickable());
        input.setText("camera2026");
        assertTrue(ok.isClickable());
        ok.performClick();
        await(() -> settings.getString(R.string.update_wifi_password).equals(latestToast()));
        // The typed text is what the camera stores, and the dialog is closed once the update toast
        // appears.
        assertEquals("camera2026", camera.password());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetRestoresTheCameraSettings() throws IOException {
        // Setting command 1002 to 3 makes the photo size start at 5M, so reset has a change to
        // undo.
        Utils.executeHttpGet(Constants.CAMERA_ADDRESS + "?custom=1&cmd=1002&par=3");
        SettingActivity settings = openSettings();
        assertEquals("5M", summary(settings, "_PHOTO_SIZE"));
        click(settings, "reset");
        confirm();
        // Reset must bring command 1002 back to 0 and the summary back to 12M before the success
        // toast is checked.
        await(() -> summary(settings, "_PHOTO_SIZE").equals("12M"));
        assertEquals(0, camera.status(1002));
        assertEquals(settings.getString(R.string.reset_success), latestToast());
    }

    @Test
    public void gridWifiEntryOpensTheSystemWifiSettings() {
        // Static state in AppContext and Constants is set before FilesListActivity is built and is
        // not reset by this test.
        AppContext.mBuuton = true;
        Constants.isList = true;
        FilesListActivity files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        files.findViewById(R.id.down_setting).performClick();
        Intent grid = shadowOf(files).getNextStartedActivity();
        assertEquals(GridSettingActivity.class.getName(), grid.getComponent().getClassName());

        // Building the grid activity from the captured intent passes it whatever extras
        // FilesListActivity put in.
        GridSettingActivity gridSettings = Robolectric.buildActivity(GridSettingActivity.class, grid).setup().get();
        Preference wifi = gridSettings.findPreference("wifi_grid");
        wifi.getOnPreferenceClickListener().onPreferenceClick(wifi);
        // The Wi-Fi entry is expected to start the system Wi-Fi settings screen rather than an
        // activity of the app.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(gridSettings).getNextStartedActivity().getAction());
    }
}
