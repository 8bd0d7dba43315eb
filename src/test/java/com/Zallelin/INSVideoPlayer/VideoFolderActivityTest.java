/*
 * Exercises the folder list screen over three videos in two folders: the Before step puts two in
 * Camera and one in Movies for every test. Each test opens a fresh activity, lets it settle and
 * reads rows by position. The default folder order is not fixed, so tests that need Camera first
 * look its position up by title. Covered are the counts, opening a folder, the permission panel, a
 * sort that is saved across a restart, search, details, single delete, and delete from
 * multi-select under a search.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoFolderActivityTest {
    /**
     * Kept so that checks can reach the Camera folder on disk through a's parent, and confirm
     * through c that Movies stays untouched.
     */
    private File a;
    private File c;

    @Before
    public void media() throws Exception {
        Screens.setUp(true);
        a = DeviceMedia.addVideo("Camera", "a.mp4", 61000);
        DeviceMedia.addVideo("Camera", "b.mp4", 5000);
        c = DeviceMedia.addVideo("Movies", "c.mp4", 3723000);
    }

    private static VideoFolderActivity open() {
        VideoFolderActivity activity = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Screens.settle();
        return activity;
    }

    private static String title(VideoFolderActivity activity, int position) {
        return Screens.text(Screens.row(activity, R.id.galleryFolderGridView, position), R.id.gallery_title);
    }

    private static int rows(VideoFolderActivity activity) {
        return Screens.list(activity, R.id.galleryFolderGridView).getChildCount();
    }

    @Test
    public void rowsShowEachFolderWithItsCountAndTapOpensItsVideos() {
        VideoFolderActivity activity = open();
        assertEquals(2, rows(activity));
        // Picks Camera's position by title, since nothing fixes which folder comes first before
        // sorting.
        View camera = Screens.row(activity, R.id.galleryFolderGridView, title(activity, 0).equals("Camera") ? 0 : 1);
        // Camera holds a.mp4 and b.mp4, hence "2 Videos".
        assertEquals("2 Videos", Screens.text(camera, R.id.gallery_count));
        camera.findViewById(R.id.llMain).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGridActivity.class.getName(), next.getComponent().getClassName());
        // The grid screen gets the chosen folder by its name in the "name" extra.
        assertEquals("Camera", next.getStringExtra("name"));
    }

    @Test
    public void withoutStorageThePermissionPanelShows() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoFolderActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permisson_allow).getVisibility());
        // No folder rows are read while write storage is denied after setup.
        assertEquals(0, rows(activity));
    }

    @Test
    public void sortByNameAscendingReordersAndSurvivesRestart() {
        VideoFolderActivity activity = open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemViewChange, 0);
        Screens.dialogView(R.id.sorting_dialog_radio_name).performClick();
        Screens.dialogView(R.id.sorting_dialog_radio_ascending).performClick();
        Screens.clickInDialog(R.id.ok_bone);
        assertEquals("Camera", title(activity, 0));
        assertEquals("Movies", title(activity, 1));
        // A new activity must read the saved sort choice and still list Camera first.
        VideoFolderActivity again = open();
        assertEquals("Camera", title(again, 0));
    }

    @Test
    public void searchKeepsOnlyMatchingFolders() {
        VideoFolderActivity activity = open();
        // Lowercase "cam" matches "Camera", so the folder search ignores case.
        Screens.search(activity, "cam");
        assertEquals(1, rows(activity));
        assertEquals("Camera", title(activity, 0));
    }

    @Test
    public void detailsShowLocationAndSizeAndDeleteRemovesFilesAndRow() {
        VideoFolderActivity activity = open();
        int camera = title(activity, 0).equals("Camera") ? 0 : 1;
        Screens.row(activity, R.id.galleryFolderGridView, camera).findViewById(R.id.more_folder).performClick();
        Screens.clickInDialog(R.id.Details_folder);
        assertEquals(a.getParent(), Screens.text(Screens.dialogView(R.id.tvLocation).getRootView(), R.id.tvLocation));
        // 60 KB is the total of Camera's two videos, each of which the grid tests show as 30 KB.
        assertEquals("60 KB", Screens.text(Screens.dialogView(R.id.tvSize).getRootView(), R.id.tvSize));
        Screens.row(activity, R.id.galleryFolderGridView, camera).findViewById(R.id.more_folder).performClick();
        Screens.clickInDialog(R.id.delete_folder);
        // Delete takes two steps: the sheet item opens a confirm dialog, and its button does the
        // deleting.
        Screens.clickInDialog(R.id.delele_button);
        // The whole folder directory is gone, not only its videos, and its row leaves the list.
        assertFalse(a.getParentFile().exists());
        assertEquals(1, rows(activity));
        assertEquals("Movies", title(activity, 0));
    }

    @Test
    public void multiSelectUnderASearchDeletesTheFolderThatWasPressed() {
        VideoFolderActivity activity = open();
        Screens.search(activity, "cam");
        // After the search only Camera is shown, so position 0 is Camera here even if it is not
        // first in the full list; the long press starts the action mode that the callback below
        // acts on.
        Screens.row(activity, R.id.galleryFolderGridView, 0).findViewById(R.id.llMain).performLongClick();
        activity.multiSelectCallback.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_delete));
        Screens.clickInDialog(R.id.delele_button);
        assertFalse(a.getParentFile().exists());
        // The Movies video survives, so the pressed row was mapped from the filtered list to the
        // right folder.
        assertTrue(c.exists());
    }
}
