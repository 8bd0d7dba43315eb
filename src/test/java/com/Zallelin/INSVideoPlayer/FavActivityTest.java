package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.Zallelin.INSVideoPlayer.util.StudentDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {
    private File clip;
    private StudentDatabaseHelper favourites;

    @Before
    public void media() throws Exception {
        Screens.setUp(true);
        clip = DeviceMedia.addVideo("Camera", "clip.mp4", 61000);
        favourites = new StudentDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static FavActivity open() {
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        Screens.settle();
        return activity;
    }

    private static View row(FavActivity activity, String title) {
        return Screens.rowTitled(activity, R.id.galleryGridView, R.id.tvVideoTitle, title);
    }

    @Test
    public void listsFavouritesWithTitleAndSizeAndTapPlays() {
        favourites.addStudent(clip.getPath());
        FavActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.no_video).getVisibility());
        View row = row(activity, "clip");
        assertEquals("Size : 30 KB", Screens.text(row, R.id.tvVideoTime));
        assertEquals("01:01", Screens.text(row, R.id.tvSrtList));
        row.findViewById(R.id.rlMain).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
    }

    @Test
    public void emptyPanelWhenThereAreNone() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.no_video).getVisibility());
    }

    private static void sheet(FavActivity activity, String title, int item) {
        row(activity, title).findViewById(R.id.more).performClick();
        Screens.clickInDialog(item);
    }

    @Test
    public void renameKeepsTheFavouriteOnTheNewFile() {
        favourites.addStudent(clip.getPath());
        File trip = new File(clip.getParent(), "trip.mp4");
        DeviceMedia.registerPlayable(trip, 61000);
        FavActivity activity = open();
        sheet(activity, "clip", R.id.rename_folder);
        ((EditText) Screens.dialogView(R.id.et_text)).setText("trip");
        Screens.clickInDialog(R.id.ok);
        assertTrue(trip.exists());
        assertEquals(trip.getPath(), favourites.getAllStudents().get(0).get("NAME"));
        row(activity, "trip");
    }

    @Test
    public void deleteRemovesFileAndFavourite() {
        favourites.addStudent(clip.getPath());
        FavActivity activity = open();
        sheet(activity, "clip", R.id.delete_folder);
        Screens.clickInDialog(R.id.delele_button);
        assertFalse(clip.exists());
        assertTrue(favourites.getAllStudents().isEmpty());
        assertEquals(0, Screens.list(activity, R.id.galleryGridView).getChildCount());
    }

    @Test
    public void removeFavouriteDropsTheRowShowsTheEmptyPanelAndEndsTheSpinner() throws Exception {
        favourites.addStudent(clip.getPath());
        FavActivity activity = open();
        // As on a device, the reload's background work runs after the screen has been laid out again.
        List<Runnable> reload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        row(activity, "clip").findViewById(R.id.more).performClick();
        Screens.dialogView(R.id.fav_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread background = new Thread(() -> reload.forEach(Runnable::run));
        background.start();
        background.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.exists());
        assertTrue(favourites.getAllStudents().isEmpty());
        assertEquals(0, Screens.list(activity, R.id.galleryGridView).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_button).getVisibility());
    }
}
