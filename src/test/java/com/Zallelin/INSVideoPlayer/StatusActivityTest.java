/*
 * Drives the WhatsApp status screen through Robolectric. It installs a fake com.whatsapp package
 * and makes a real statuses folder on the host disk, then clicks the drawer button of the folder
 * list. The StatusActivity is built from the very intent that click fired, and its rows are
 * checked for title, duration and size, tapped to start the player and deleted through the dialog.
 * Because the folder path is absolute, the class records whether /storage already existed and
 * removes the tree after a test only when that test made it.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    /** The statuses folder the app names is a host path; it is made here and removed after. */
    private final File storage = new File("/storage");
    /**
     * Read when the test instance is built, before the test method runs, so the After step never
     * deletes a /storage that was already there.
     */
    private final boolean hadStorage = storage.exists();

    @After
    public void removeStatuses() throws Exception {
        if (!hadStorage && storage.exists()) {
            // Reversing the walked paths puts every child before its parent, so each directory is
            // already empty when File.delete reaches it; in forward order the non-empty folders
            // would stay behind.
            Files.walk(storage.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** Installs com.whatsapp and makes its statuses folder, which is returned. */
    private static File whatsAppWithStatusesFolder() {
        Screens.setUp(true);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        File statuses = new File("/storage/emulated/0/WhatsApp/Media/.Statuses/");
        statuses.mkdirs();
        return statuses;
    }

    private static VideoFolderActivity folderListWithDrawerStatusClicked() {
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Screens.settle();
        ((com.google.android.material.navigation.NavigationView) folders.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.staus_button).performClick();
        return folders;
    }

    @Test
    public void withWhatsAppListsStatusVideosPlaysAndDeletes() throws Exception {
        File statuses = whatsAppWithStatusesFolder();
        File status = new File(statuses, "s1.mp4");
        try (FileOutputStream out = new FileOutputStream(status)) {
            out.write(new byte[2048]);
        }
        new File(statuses, "photo.jpg").createNewFile();
        // The 15000 ms given here is what the row must show as 00:15, while an unregistered file
        // shows 00:00, as the next test checks.
        DeviceMedia.registerPlayable(status, 15000);

        Intent next = shadowOf(folderListWithDrawerStatusClicked()).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), next.getComponent().getClassName());
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class, next).setup().get();
        Screens.settle();
        // There is one child although photo.jpg sits in the same folder, so only the .mp4 file is
        // listed.
        assertEquals(1, Screens.list(activity, R.id.recent_recycle).getChildCount());
        View row = Screens.rowTitled(activity, R.id.recent_recycle, R.id.tvVideoTitle, "s1");
        assertEquals("00:15", Screens.text(row, R.id.tvSrtList));
        // 2048 bytes divided by 1024 is exactly 2, so no decimal is shown, matching the formatSize
        // rules in UtilRulesTest.
        assertEquals("Size : 2 KB", Screens.text(row, R.id.tvVideoTime));

        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the status file's absolute path under the "path" extra.
        assertEquals(status.getPath(), play.getStringExtra("path"));

        row.findViewById(R.id.more).performClick();
        Screens.clickInDialog(R.id.delele_button);
        assertFalse(status.exists());
        // Deleting must both remove the file from disk and drop its row from the list.
        assertEquals(0, Screens.list(activity, R.id.recent_recycle).getChildCount());
    }

    @Test
    public void aStatusVideoThePlayerCannotOpenStillLists() throws Exception {
        File statuses = whatsAppWithStatusesFolder();
        new File(statuses, "broken.mp4").createNewFile(); // not registered: MediaPlayer.create gives null
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        Screens.settle();
        View row = Screens.rowTitled(activity, R.id.recent_recycle, R.id.tvVideoTitle, "broken");
        assertEquals("00:00", Screens.text(row, R.id.tvSrtList));
    }

    @Test
    public void withoutWhatsAppTheDrawerShowsAToast() {
        Screens.setUp(true);
        VideoFolderActivity folders = folderListWithDrawerStatusClicked();
        assertEquals("Status is not available", ShadowToast.getTextOfLatestToast());
        // Null means the drawer click started no activity when com.whatsapp is not installed.
        assertEquals(null, shadowOf(folders).getNextStartedActivity());
    }
}
