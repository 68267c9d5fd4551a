/*
 * Checks the files screen, FilesListActivity: the camera list with its paging, pull-to-refresh,
 * downloads and multi-select delete, and also the grid of files saved on the phone. Camera files
 * are placed in the test camera's card folder and phone files in the HDCamUtils.getFilePath folder
 * before the screen opens. The failure paths are reached by switching off the camera's answers or
 * by removing files behind the app's back. Results are read from the list and grid adapters, from
 * toasts and from the latest alert dialog.
 */
package com.welnorel.camking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welnorel.microcapture.adapter.FilesGridAdapter;
import com.welnorel.microcapture.adapter.FilesListAdapter;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.HDCamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesListActivityTest extends AppTestBase {

    private static String name(int n) {
        // n fills both the two-digit and the three-digit fields, zero padded, so for n from 1 to
        // 12 the names sort in the order of n.
        return String.format("2026_1217_1530%02d_%03d.JPG", n, n);
    }

    /** Pulls the camera list down from its top, which refreshes it. */
    private static void pull(ListView list) {
        // A DOWN at y 10 and an UP at y 400 three hundred milliseconds later, with no moves
        // between, make a 390 pixel drag from the top, which the list's pull-down handling takes
        // as a refresh.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsTheCameraFilesNewestFirstTenAPage() throws IOException {
        for (int n = 1; n <= 12; n++) {
            onCard("PHOTO", name(n), 0);
        }
        FilesListActivity files = openFiles();
        FilesListAdapter rows = rows(files);
        // Twelve files are on the card but there are only ten rows: the first page holds ten,
        // newest first, so row 0 is name(12).
        assertEquals(10, rows.getCount());
        assertEquals(name(12), ((FilesModels) rows.getItem(0)).getmText());
        // getmPath is relative to the camera address, with no leading slash.
        assertEquals("CARDV/PHOTO/" + name(12), ((FilesModels) rows.getItem(0)).getmPath());

        // onLoadMore fetches the next page, here the two remaining files, and appends them to the
        // same adapter, so rows reaches 12 and name(1) comes last.
        files.onLoadMore();
        await(() -> rows.getCount() == 12);
        assertEquals(name(1), ((FilesModels) rows.getItem(11)).getmText());

        onCard("MOVIE", "2026_1217_160000_013.MOV", 0);
        ListView list = listView(files);
        // The check calls rows(files) again instead of reusing rows, so it holds whether the
        // refresh refills the old adapter or sets a new one; the new movie's name sorts first.
        pull(list);
        await(() -> rows(files).getCount() > 0
                && ((FilesModels) rows(files).getItem(0)).getmText().endsWith("_013.MOV"));

        // With the camera not answering, a refresh ends with the nofiles toast and an empty list
        // rather than keeping the old rows.
        camera.setAnswering(false);
        pull(list);
        await(() -> files.getString(R.string.nofiles).equals(latestToast()));
        assertEquals(0, rows(files).getCount());
    }

    @Test
    public void downloadsAFileWithItsThumbnailOnce() throws IOException {
        onCard("PHOTO", name(1), 0);
        onCard("MOVIE", "2026_1217_153002_002.MOV", 0);
        FilesListActivity files = openFiles();
        FilesListAdapter rows = rows(files);
        ListView list = listView(files);
        // getView with a null convertView builds a fresh row view whose download button acts on
        // that row; the two presses come back to back, and the latest toast afterwards is
        // isDownLoad.
        rows.getView(0, null, list).findViewById(R.id.imageButton1).performClick();
        rows.getView(1, null, list).findViewById(R.id.imageButton1).performClick();
        assertEquals(files.getString(R.string.isDownLoad), latestToast());

        File saved = new File(HDCamUtils.getFilePath(), "2026_1217_153002_002.MOV");
        File thumbnail = new File(HDCamUtils.getFilePath(), "2026_1217_153002_002_thm.JPG");
        // The wait ends only when Constants.isdownLoading is 2 and the movie's _thm.JPG thumbnail
        // is in the phone folder, so downloading a movie also brings its thumbnail.
        await(() -> Constants.isdownLoading == 2 && thumbnail.exists());
        assertTrue(saved.exists());
        ImageButton button = rows.getView(0, null, list).findViewById(R.id.imageButton1);
        // Row 0 is the movie, whose name sorts after name(1); once it is downloaded its button
        // shows the disabled drawable, and pressing it again only toasts haveDownLoaded.
        assertEquals(R.drawable.down_bnt_disenable, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(files.getString(R.string.haveDownLoaded), latestToast());
    }

    @Test
    public void failedDownloadLeavesNoFileAndCanBeTriedAgain() throws IOException {
        File photo = onCard("PHOTO", name(1), 0);
        FilesListActivity files = openFiles();
        // The file is removed from the card after the list was fetched, so the row exists but the
        // camera cannot serve it.
        photo.delete();
        View button = rows(files).getView(0, null, listView(files)).findViewById(R.id.imageButton1);
        button.performClick();
        // Waits for isdownLoading to fall back to 0, then checks that no partial file is left and
        // the row is not marked downloaded, so the button can be pressed again.
        await(() -> Constants.isdownLoading == 0);
        assertFalse(new File(HDCamUtils.getFilePath(), name(1)).exists());
        assertFalse(((FilesModels) rows(files).getItem(0)).isDownload());
    }

    @Test
    public void deletesTheSelectedCameraFilesAfterTheConfirm() throws IOException {
        for (int n = 1; n <= 3; n++) {
            onCard("PHOTO", name(n), 0);
        }
        FilesListActivity files = openFiles();
        files.findViewById(R.id.multi_select).performClick();
        // Delete with nothing checked shows the select_a_file dialog instead of a confirm.
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        assertEquals(files.getString(R.string.select_a_file), latestDialogMessage());

        ListView list = listView(files);
        // List positions 1 to 3 are the three rows after the header.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 3, 0);
        // name(2) is removed from the card behind the app's back, so the camera refuses that one
        // request while the other two succeed, and the partial result still toasts delect_success.
        new File(CARD, "CARDV/PHOTO/" + name(2)).delete();
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        confirm();
        await(() -> files.getString(R.string.delect_success).equals(latestToast()));
        assertEquals(0, new File(CARD, "CARDV/PHOTO").list().length);
        // the camera refused the file that was already gone, so the list keeps it
        assertEquals(1, rows(files).getCount());
        assertEquals(name(2), ((FilesModels) rows(files).getItem(0)).getmText());

        // a refreshed list starts with nothing checked
        list.performItemClick(null, 1, 0);
        // The row checked just above belongs to the old list; after the refresh the only row is
        // name(4), and delete must again ask for a file to be selected.
        File latest = onCard("PHOTO", name(4), 0);
        pull(list);
        await(() -> rows(files).getCount() == 1 && ((FilesModels) rows(files).getItem(0)).getmText().equals(name(4)));
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        assertEquals(files.getString(R.string.select_a_file), latestDialogMessage());

        // a delete that the camera refuses for every file is no success
        list.performItemClick(null, 1, 0);
        // The one checked file is removed from the card, so every delete request is refused: the
        // screen toasts delect_error, and its progress dialog must not be left showing.
        latest.delete();
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        confirm();
        await(() -> files.getString(R.string.delect_error).equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // nor is one whose requests the camera does not answer
        camera.setAnswering(false);
        // The row stays checked after the refused delete, and the toast is reset so that the await
        // sees a fresh delect_error and not the one just shown.
        ShadowToast.reset();
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        confirm();
        await(() -> files.getString(R.string.delect_error).equals(latestToast()));
    }

    @Test
    public void showsAndDeletesThePhonesFiles() throws IOException {
        // Files are written straight into the phone folder with set modification times; the grid
        // puts the newest first, so it shows video (2000000), photo (1000000) and older (500000),
        // and the thumbnail is not a cell.
        String folder = HDCamUtils.getFilePath();
        File photo = new File(folder, name(1));
        File video = new File(folder, "2026_1217_153100_002.MOV");
        File thumbnail = new File(folder, "2026_1217_153100_002_thm.JPG");
        File older = new File(folder, name(3));
        for (File file : new File[]{photo, video, thumbnail, older}) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        older.setLastModified(500000);
        photo.setLastModified(1000000);
        video.setLastModified(2000000);
        // opened on the phone's files while the camera is connected: both lists load
        AppContext.mBuuton = true;
        // The await needs the grid filled and laid out and also the camera list loaded, since both
        // load here.
        ActivityController<FilesListActivity> controller = Robolectric.buildActivity(FilesListActivity.class).setup();
        FilesListActivity files = controller.get();
        GridView grid = files.findViewById(R.id.photos_grid);
        await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3 && rows(files) != null);
        // No dialog may still be showing once both loads are done.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        FilesGridAdapter cells = (FilesGridAdapter) grid.getAdapter();
        assertEquals(video.getPath(), cells.getItem(0).getmPath());
        // Builds cell 1 and passes its view as convertView for cell 0: the recycled view must
        // still show imageView1 for the video, whatever cell 1 left in it.
        View recycled = cells.getView(1, null, grid);
        assertEquals(View.VISIBLE, cells.getView(0, recycled, grid).findViewById(R.id.imageView1).getVisibility());

        files.findViewById(R.id.multi_select).performClick();
        // The video cell is checked; deleting phone files in multi-select needs no confirm, and it
        // removes the video's thumbnail along with it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        await(() -> !video.exists() && grid.getAdapter().getCount() == 2);
        assertFalse(thumbnail.exists());
        assertTrue(photo.exists());

        // a check left from before the viewer shortened the list is not kept
        files.findViewById(R.id.multi_select).performClick();
        // Cell 1 is now the older file; after a pause and resume, cell 0 (the photo) is deleted
        // through the viewer, so the list shrinks to one and the stale check on index 1 must be
        // dropped.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        controller.pause().resume();
        grid.performItemClick(null, 0, 0);
        FileActivity viewer = openViewer(files);
        viewer.findViewById(R.id.delete_ibtn).performClick();
        confirm();
        await(viewer::isFinishing);
        shadowOf(files).receiveResult(viewer.getIntent(), Activity.RESULT_OK, null);
        // cells is the same adapter object, so a count of one shows the screen updated it in place
        // after the viewer's result.
        assertEquals(1, cells.getCount());
        files.findViewById(R.id.multi_select_delete_ibtn).performClick();
        assertEquals(files.getString(R.string.select_a_file), latestDialogMessage());
        assertTrue(older.exists());
    }

    @Test
    public void rowsAndCellsOpenTheViewer() throws IOException {
        onCard("PHOTO", name(1), 0);
        Files.write(new File(HDCamUtils.getFilePath(), name(2)).toPath(), new byte[]{1});
        FilesListActivity files = openFiles();
        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails the check; row clicks set isList true and local false, and grid clicks set the
        // reverse.
        listView(files).performItemClick(null, 1, 0);
        Intent row = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(FileActivity.class.getName(), row.getComponent().getClassName());
        assertTrue(row.getBooleanExtra("isList", false));
        assertFalse(row.getBooleanExtra("local", true));

        files.findViewById(R.id.is_phone_liner).performClick();
        GridView grid = files.findViewById(R.id.photos_grid);
        await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent cell = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(FileActivity.class.getName(), cell.getComponent().getClassName());
        assertTrue(cell.getBooleanExtra("local", false));
        assertFalse(cell.getBooleanExtra("isList", true));
    }
}
