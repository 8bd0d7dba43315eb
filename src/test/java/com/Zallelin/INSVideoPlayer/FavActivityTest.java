/*
 * Robolectric tests of the favourites screen. Each test starts with one registered 61-second clip
 * in Camera, seeds favourites straight into FavoriteDatabaseHelper, opens FavActivity and acts on
 * rows found by title. The checks cover a row's size and duration text, the playback intent, and
 * each option in the sheet: rename, share, details, delete and remove favourite. They also check
 * that the database, the files and the shown list agree afterwards, including under a search
 * filter.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.Zallelin.INSVideoPlayer.util.FavoriteDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {
    private File clip;
    private FavoriteDatabaseHelper favourites;

    @Before
    public void media() throws Exception {
        Screens.setUp(true);
        // 61000 ms is 61 seconds, which the row shows as 01:01.
        clip = DeviceMedia.addVideo("Camera", "clip.mp4", 61000);
        favourites = new FavoriteDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static FavActivity open() {
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        // Settling after setup runs any queued loading work before rows are looked up.
        Screens.settle();
        return activity;
    }

    private static View row(FavActivity activity, String title) {
        // Rows are matched by their tvVideoTitle, the file name without its extension; clip.mp4
        // gives clip.
        return Screens.rowTitled(activity, R.id.galleryGridView, R.id.tvVideoTitle, title);
    }

    @Test
    public void listsFavouritesWithTitleAndSizeAndTapPlays() {
        favourites.addFavorite(clip.getPath());
        FavActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.no_video).getVisibility());
        View row = row(activity, "clip");
        // 30 KB comes from the 30 * 1024-byte file that DeviceMedia writes.
        assertEquals("Size : 30 KB", Screens.text(row, R.id.tvVideoTime));
        assertEquals("01:01", Screens.text(row, R.id.tvSrtList));
        // The tap must start MainActivity with the file path in the path extra.
        row.findViewById(R.id.rlMain).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
    }

    @Test
    public void aFavouriteThePlayerCannotOpenStillListsAndPlaysOnTap() throws Exception {
        File broken = new File(clip.getParent(), "broken.mp4");
        broken.createNewFile(); // not registered: MediaPlayer.create gives null
        favourites.addFavorite(broken.getPath());
        FavActivity activity = open();
        View row = row(activity, "broken");
        // With no duration known, the row shows 00:00 instead of dropping the entry.
        assertEquals("00:00", Screens.text(row, R.id.tvSrtList));
        row.findViewById(R.id.rlMain).performClick();
        assertEquals(broken.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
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
        favourites.addFavorite(clip.getPath());
        // trip.mp4 does not exist yet; registering it lets the player open the file once the
        // rename moves clip there.
        File trip = new File(clip.getParent(), "trip.mp4");
        DeviceMedia.registerPlayable(trip, 61000);
        FavActivity activity = open();
        sheet(activity, "clip", R.id.rename_folder);
        ((EditText) Screens.dialogView(R.id.et_text)).setText("trip");
        Screens.clickInDialog(R.id.ok);
        assertTrue(trip.exists());
        // The only favourite must now hold the new path.
        assertEquals(trip.getPath(), favourites.getAllFavorites().get(0).get("NAME"));
        // Finding a row titled trip checks that the list shows the new name.
        row(activity, "trip");
    }

    private static void rename(FavActivity activity, String title, String to) {
        sheet(activity, title, R.id.rename_folder);
        ((EditText) Screens.dialogView(R.id.et_text)).setText(to);
        Screens.dialogView(R.id.ok).performClick();
    }

    @Test
    public void renameOntoAnotherFilesNameKeepsBothAndTheFavourite() throws Exception {
        // beach.mp4 already exists beside clip, so renaming clip to beach must be refused.
        File beach = DeviceMedia.addVideo("Camera", "beach.mp4", 5000);
        favourites.addFavorite(clip.getPath());
        rename(open(), "clip", "beach");
        assertTrue(clip.exists());
        assertTrue(beach.exists());
        // The refusal toasts File Already Exist and leaves the favourite on the old path.
        assertEquals("File Already Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(clip.getPath(), favourites.getAllFavorites().get(0).get("NAME"));
    }

    @Test
    public void renameOfAManyDotNameMovesThatFileAndItsFavourite() throws Exception {
        // The row for holiday.2019.mp4 is titled holiday, yet the rename must still move that file
        // and its favourite to trip.mp4.
        File holiday = DeviceMedia.addVideo("Camera", "holiday.2019.mp4", 5000);
        favourites.addFavorite(holiday.getPath());
        rename(open(), "holiday", "trip");
        File trip = new File(clip.getParent(), "trip.mp4");
        assertTrue(trip.exists());
        assertFalse(holiday.exists());
        assertEquals(trip.getPath(), favourites.getAllFavorites().get(0).get("NAME"));
    }

    @Test
    public void shareSendsAVideo() {
        // FileProvider keeps the external root of the first test that used it; this test's root differs.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        favourites.addFavorite(clip.getPath());
        FavActivity activity = open();
        sheet(activity, "clip", R.id.share_folder);
        // The share goes through a chooser, so the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("video/*", share.getType());
    }

    @Test
    public void detailsOfAVideoWithNoDurationShowItsSize() {
        favourites.addFavorite(clip.getPath());
        // A null duration for the clip's path leaves no duration to show, yet the details must
        // still give the size.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        sheet(open(), "clip", R.id.Details_folder);
        // getRootView reaches the whole details dialog from one of its views.
        assertEquals("30 KB", Screens.text(Screens.dialogView(R.id.tvSize).getRootView(), R.id.tvSize));
    }

    @Test
    public void deleteRemovesFileAndFavourite() {
        favourites.addFavorite(clip.getPath());
        FavActivity activity = open();
        sheet(activity, "clip", R.id.delete_folder);
        Screens.clickInDialog(R.id.delele_button);
        // The file, the favourite row and the list row must all be gone.
        assertFalse(clip.exists());
        assertTrue(favourites.getAllFavorites().isEmpty());
        assertEquals(0, Screens.list(activity, R.id.galleryGridView).getChildCount());
    }

    @Test
    public void deleteUnderASearchStaysGoneWhenTheSearchClears() throws Exception {
        favourites.addFavorite(clip.getPath());
        favourites.addFavorite(DeviceMedia.addVideo("Camera", "beach.mp4", 5000).getPath());
        FavActivity activity = open();
        // The search filters the shown list down to clip; the delete must also reach the full
        // list, so clearing the search does not bring clip back.
        Screens.search(activity, "cli");
        sheet(activity, "clip", R.id.delete_folder);
        Screens.clickInDialog(R.id.delele_button);
        Screens.search(activity, "");
        // Only beach remains once the filter is cleared.
        assertEquals(1, Screens.list(activity, R.id.galleryGridView).getChildCount());
    }

    @Test
    public void multiSelectDeleteUnderASearchTakesTheRowOffTheShownList() throws Exception {
        favourites.addFavorite(clip.getPath());
        favourites.addFavorite(DeviceMedia.addVideo("Camera", "beach.mp4", 5000).getPath());
        FavActivity activity = open();
        Screens.search(activity, "cli");
        // A long press starts multi-select with this row chosen, and the delete item is then fired
        // through the activity's action mode callback.
        row(activity, "clip").findViewById(R.id.rlMain).performLongClick();
        activity.actionModeCallback.onActionItemClicked(activity.actionMode, activity.actionMenu.findItem(R.id.action_delete));
        Screens.clickInDialog(R.id.delele_button);
        Screens.settle();
        assertEquals(0, Screens.list(activity, R.id.galleryGridView).getChildCount());
    }

    @Test
    public void removeFavouriteDropsTheRowShowsTheEmptyPanelAndEndsTheSpinner() throws Exception {
        favourites.addFavorite(clip.getPath());
        FavActivity activity = open();
        // As on a device, the reload's background work runs after the screen has been laid out again.
        List<Runnable> reload = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the test decides when the reload's
        // background part happens.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        row(activity, "clip").findViewById(R.id.more).performClick();
        Screens.dialogView(R.id.fav_folder).performClick();
        // The first idle runs the sheet's removal and relayout while the reload waits.
        shadowOf(Looper.getMainLooper()).idle();
        // The captured tasks run on a real separate thread, as background work would on a device.
        Thread background = new Thread(() -> reload.forEach(Runnable::run));
        background.start();
        background.join();
        // The second idle delivers the reload's results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing a favourite keeps the file itself.
        assertTrue(clip.exists());
        assertTrue(favourites.getAllFavorites().isEmpty());
        assertEquals(0, Screens.list(activity, R.id.galleryGridView).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
        // The spinner must be hidden once the reload has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_button).getVisibility());
    }
}
