/*
 * Drives the single-file viewer, FileActivity, opened either from a camera list row or from the
 * grid of files saved on the phone, and checks what it shows, plays, details, deletes and shares.
 * Each test puts files on the camera's card or in the HDCamUtils.getFilePath folder and opens the
 * files screen with openFiles. It then lets that screen start the viewer and builds the viewer
 * from the intent it asked for. Playback is checked through Robolectric's shadow of the
 * PLVideoView, whose prepared and error listeners the tests call by hand.
 */
package com.welnorel.camking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.pili.pldroid.player.widget.PLVideoView;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.HDCamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest extends AppTestBase {
    private static final String PHOTO = "2026_1217_153000_001.JPG";
    private static final String VIDEO = "2026_1217_153100_002.MOV";

    /** Opens the first camera file of the list in the viewer. */
    private static FileActivity viewCameraFile(FilesListActivity files) {
        // Position 1, because position 0 of the list view is its header; rows() strips that
        // header, so adapter row 0 is list position 1.
        listView(files).performItemClick(null, 1, 0);
        return openViewer(files);
    }

    /** Saves files to the phone and opens the first of them from the grid of the phone's files. */
    private static FileActivity viewPhoneFile(FilesListActivity files, String... names) throws IOException {
        for (String name : names) {
            // The files are written straight into the phone folder, and they must exist before the
            // phone tab is clicked because the grid reads the folder then.
            Files.write(new File(HDCamUtils.getFilePath(), name).toPath(), new byte[]{1, 2, 3});
        }
        files.findViewById(R.id.is_phone_liner).performClick();
        GridView grid = files.findViewById(R.id.photos_grid);
        // Waits for exactly one cell, so callers pass a single file the grid shows; a thumbnail
        // written next to a video, as in deletesTheShownPhoneFileAndItsThumbnail, must not count
        // as a cell.
        await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        return openViewer(files);
    }

    /** Whether the viewer's loading spinner shows. */
    private static boolean spinning(FileActivity viewer) {
        // The spinner is the viewer's private mDialog field, read by reflection; renaming that
        // field breaks every test that calls this.
        return ReflectionHelpers.<Dialog>getField(viewer, "mDialog").isShowing();
    }

    @Test
    public void showsCameraAndPhonePictures() throws IOException {
        onCard("PHOTO", PHOTO, 0);
        FilesListActivity files = openFiles();
        FileActivity camera = viewCameraFile(files);
        ImageView image = camera.findViewById(R.id.imageView);
        // The camera image loads asynchronously, so await runs the main looper until a bitmap is
        // set; the request check then confirms it was fetched from the card path.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(sentSince(0, "/CARDV/PHOTO/" + PHOTO));

        FileActivity phone = viewPhoneFile(files, "2026_1217_160000_003.JPG");
        // No wait here: a phone picture must already be decoded by the time the viewer is set up.
        assertTrue(((ImageView) phone.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void playsCameraAndPhoneVideos() throws IOException {
        onCard("MOVIE", VIDEO, 0);
        FilesListActivity files = openFiles();
        FileActivity camera = viewCameraFile(files);
        View start = camera.findViewById(R.id.videostart);
        PLVideoView player = camera.findViewById(R.id.VideoView);
        start.performClick();
        // A camera video plays straight from the camera address joined with its card path, not
        // from a downloaded copy.
        assertEquals(Constants.CAMERA_ADDRESS + "CARDV/MOVIE/" + VIDEO, shadowOf(player).getVideoPath());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.progress).getVisibility());
        assertTrue(spinning(camera));
        // Firing the error listener by hand simulates a failed stream: the spinner must close and
        // the start button must come back so the user can try again.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(spinning(camera));
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        // After a second start, firing the prepared listener simulates a successful preparation,
        // which hides both the start button and the progress view.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, camera.findViewById(R.id.videostart).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.progress).getVisibility());

        FileActivity phone = viewPhoneFile(files, VIDEO);
        phone.findViewById(R.id.videostart).performClick();
        assertEquals(new File(HDCamUtils.getFilePath(), VIDEO).getPath(),
                shadowOf((PLVideoView) phone.findViewById(R.id.VideoView)).getVideoPath());

        // a phone video gone from its folder does not start, and leaves no spinner
        new File(HDCamUtils.getFilePath(), VIDEO).delete();
        ((GridView) files.findViewById(R.id.photos_grid)).performItemClick(null, 0, 0);
        // The grid is not refreshed after the delete, so cell 0 still exists and opens a viewer
        // for a file that is gone.
        FileActivity gone = openViewer(files);
        gone.findViewById(R.id.videostart).performClick();
        assertFalse(spinning(gone));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.videostart).getVisibility());
    }

    @Test
    public void detailsShowNameTimeAndSize() throws IOException {
        // A fixed modification time in milliseconds; the expected Time row formats it with the
        // same pattern in the default time zone, so the check holds in any zone.
        long modified = 1797521400000L;
        onCard("MOVIE", VIDEO, modified);
        FilesListActivity files = openFiles();
        viewCameraFile(files).findViewById(R.id.imageDetail).performClick();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("Name:" + VIDEO, items.getItem(0));
        assertEquals("Time:" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(modified)), items.getItem(1));
        // Size is the byte count, and onCard writes three bytes.
        assertEquals("Size:3", items.getItem(2));

        viewPhoneFile(files, PHOTO).findViewById(R.id.imageDetail).performClick();
        items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The phone file was just written, so its modification time is now, yet the Time row
        // matches the digits of PHOTO's name: phone details take their time from the name.
        assertEquals("Time:2026/12/17 15:30:00", items.getItem(1));
    }

    @Test
    public void deletesTheShownCameraFile() throws IOException {
        onCard("PHOTO", PHOTO, 0);
        File video = onCard("MOVIE", VIDEO, 0);
        FilesListActivity files = openFiles();
        FileActivity viewer = viewCameraFile(files);
        viewer.findViewById(R.id.delete_ibtn).performClick();
        // The viewer finishes only after the delete has gone through, hence the await on
        // isFinishing.
        confirm();
        await(viewer::isFinishing);
        // Both files have the same modification time, but the first row is the video, whose name
        // sorts later, so it is the video that is deleted and the photo that stays as the one row
        // left.
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // receiveResult hands the viewer's RESULT_OK back to the files screen as the system would,
        // and that is what makes the list drop the deleted row.
        shadowOf(files).receiveResult(viewer.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, rows(files).getCount());
    }

    @Test
    public void deletesTheShownPhoneFileAndItsThumbnail() throws IOException {
        FilesListActivity files = openFiles();
        // The thumbnail is named after the video with _thm.JPG; deleting the video must remove the
        // thumbnail too.
        FileActivity viewer = viewPhoneFile(files, VIDEO, "2026_1217_153100_002_thm.JPG");
        viewer.findViewById(R.id.delete_ibtn).performClick();
        confirm();
        await(viewer::isFinishing);
        assertFalse(new File(HDCamUtils.getFilePath(), VIDEO).exists());
        assertFalse(new File(HDCamUtils.getFilePath(), "2026_1217_153100_002_thm.JPG").exists());
    }

    @Test
    public void sharesAPhoneFileOnlyWithANetwork() throws IOException {
        FilesListActivity files = openFiles();
        FileActivity viewer = viewPhoneFile(files, PHOTO);
        View share = viewer.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Sharing starts a chooser; the wrapped intent carries the file's Uri as EXTRA_STREAM and
        // an image type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(HDCamUtils.getFilePath(), PHOTO)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        ConnectivityManager manager = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the share is refused: no activity starts and a dialog asks for a
        // connection instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        // Clears the chooser recorded by the first click, so the null check below sees only what
        // the second click started.
        shadowOf(viewer).clearNextStartedActivities();
        share.performClick();
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.please_connect_internet), shadowOf(refused).getMessage().toString());
    }

    @Test
    public void fullScreenTurnsToLandscapeWithoutTheBottomBar() throws IOException {
        onCard("PHOTO", PHOTO, 0);
        FileActivity viewer = viewCameraFile(openFiles());
        // Share is invisible for a camera file, while it showed for the phone file above.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.share).getVisibility());
        viewer.findViewById(R.id.full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottom_stripes).getVisibility());
        // Constants.isLandscape is global state, which freshCameraAndApp resets before every test.
        assertTrue(Constants.isLandscape);
    }
}
