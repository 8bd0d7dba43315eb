/*
 * Tests RecentActivity, the list of played videos that RecentDatabaseHelper stores. Both tests
 * call Screens.setUp(true) so AsyncTasks run on a thread Screens.settle() can wait for, add
 * recents and read the rows after laying them out. The first test shows that a recent whose file
 * DeviceMedia never added is left out, and that a tap opens MainActivity and delete removes the
 * row. The second reaches the screen from VideoFolderActivity with a file name that has no
 * extension.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @Test
    public void listsPlayedVideosStillInTheMediaStoreAndPlaysAndDeletes() throws Exception {
        Screens.setUp(true);
        File clip = DeviceMedia.addVideo("Camera", "clip.mp4", 61000);
        RecentDatabaseHelper recents = new RecentDatabaseHelper(RuntimeEnvironment.getApplication());
        // This path was never added through DeviceMedia, so only clip should appear and the child
        // count is 1. The second argument is the time string shown in tvSrtList.
        recents.addRecent("/sdcard/gone.mp4", "00:09");
        recents.addRecent(clip.getPath(), "01:01");
        RecentActivity activity = Robolectric.buildActivity(RecentActivity.class).setup().get();
        Screens.settle();
        assertEquals(1, Screens.list(activity, R.id.recent_recycle).getChildCount());
        View row = Screens.rowTitled(activity, R.id.recent_recycle, R.id.tvVideoTitle, "clip");
        assertEquals("01:01", Screens.text(row, R.id.tvSrtList));
        assertEquals("Size : 30 KB", Screens.text(row, R.id.tvVideoTime));

        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
        // The only row in the list is expected to send 0 as its "position" extra.
        assertEquals(0, play.getIntExtra("position", -1));

        row.findViewById(R.id.more).performClick();
        Screens.clickInDialog(R.id.delele_button);
        // Deleting clip's row leaves the gone.mp4 recent in the database, so the count is 1, while
        // the list shows no rows.
        assertEquals(1, recents.getAllRecent().size());
        assertEquals(0, Screens.list(activity, R.id.recent_recycle).getChildCount());
    }

    @Test
    public void aRecentWithoutAnExtensionOpensFromTheFolderListAndShowsItsWholeName() throws Exception {
        Screens.setUp(true);
        File clip = DeviceMedia.addVideo("Camera", "clip", 61000);
        new RecentDatabaseHelper(RuntimeEnvironment.getApplication()).addRecent(clip.getPath(), "01:01");
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Screens.settle();
        // layout_re starts RecentActivity, and the intent it started is used to build that screen.
        folders.findViewById(R.id.layout_re).performClick();
        RecentActivity activity = Robolectric.buildActivity(RecentActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        Screens.settle();
        // With no extension to strip, the title expected is the whole name "clip".
        assertEquals("01:01", Screens.text(Screens.rowTitled(activity, R.id.recent_recycle, R.id.tvVideoTitle, "clip"), R.id.tvSrtList));
    }
}
