/*
 * Exercises the video grid of the Camera folder, which the Before step fills with clip.mp4 and
 * beach.mp4, while other.mp4 sits in Movies and must never show. Tests open the screen with the
 * folder name as the "name" extra and find rows by title. Per-video actions go through each row's
 * more button, whose sheet item is clicked by sheet. The tests check what rows show, playing and
 * the recent list, the saved grid layout, the subtitle badge, search, favourites, rename, delete,
 * details, sorting and sharing through a FileProvider URI. They often read the databases or the
 * disk afterwards to see that every store followed.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.FavoriteDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoGridActivityTest {
    /**
     * The Camera video most tests act on; its path is compared with what the player, the databases
     * and the disk hold.
     */
    private File clip;

    @Before
    public void media() throws Exception {
        Screens.setUp(true);
        clip = DeviceMedia.addVideo("Camera", "clip.mp4", 61000);
        DeviceMedia.addVideo("Camera", "beach.mp4", 3723000);
        DeviceMedia.addVideo("Movies", "other.mp4", 5000);
    }

    private static VideoGridActivity open() {
        VideoGridActivity activity = Robolectric.buildActivity(VideoGridActivity.class,
                new Intent().putExtra("name", "Camera")).setup().get();
        Screens.settle();
        return activity;
    }

    private static View row(VideoGridActivity activity, String title) {
        return Screens.rowTitled(activity, R.id.galleryGridView, R.id.tvVideoTitle, title);
    }

    /**
     * Opens the row's more sheet and clicks one of its items by id; every per-video action in
     * these tests goes through it.
     */
    private static void sheet(VideoGridActivity activity, String title, int item) {
        row(activity, title).findViewById(R.id.more).performClick();
        Screens.clickInDialog(item);
    }

    @Test
    public void rowsShowTitleDurationAndSizeAndTapPlaysAndAddsRecent() {
        VideoGridActivity activity = open();
        // Two rows, because other.mp4 lives in Movies and stays out.
        assertEquals(2, Screens.list(activity, R.id.galleryGridView).getChildCount());
        View beach = row(activity, "beach");
        // 3723000 ms is 1 h 2 min 3 s, shown with an hour field as 1:02:03.
        assertEquals("1:02:03", Screens.text(beach, R.id.tvSrtList));
        assertEquals("Size : 30 KB", Screens.text(beach, R.id.tvVideoTime));
        row(activity, "clip").findViewById(R.id.rlMain).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
        // The position extra must index the same file in MainActivity.videoList, the shared static
        // list.
        assertEquals(clip.getPath(), MainActivity.videoList.get(play.getIntExtra("position", -1)).get("path"));
        // Playing also stores a recent entry whose duration text is 61000 ms formatted as 01:01.
        assertEquals("01:01", new RecentDatabaseHelper(activity).getAllRecent().get(0).get("DUE"));
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Screens.settle();
        // A fresh folder list then shows its recent section, since a recent entry now exists.
        assertEquals(View.VISIBLE, folders.findViewById(R.id.layout_re).getVisibility());
    }

    @Test
    public void gridToggleSwitchesLayoutAndIsRemembered() {
        VideoGridActivity activity = open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemViewChange, 0);
        Screens.settle();
        View grid = Screens.rowTitled(activity, R.id.galleryGridView, R.id.tvVideoTitle1, "clip");
        // In grid mode the grid part of each row shows and the list part is gone, and rows carry
        // the title in tvVideoTitle1.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rlMainGrid).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.rlMain).getVisibility());
        // A new activity must come up in grid mode again, so the choice is saved rather than held
        // in the instance.
        VideoGridActivity again = open();
        assertEquals(View.VISIBLE, Screens.rowTitled(again, R.id.galleryGridView, R.id.tvVideoTitle1, "beach").findViewById(R.id.rlMainGrid).getVisibility());
    }

    @Test
    public void srtBadgeShowsWhenASameNamedSrtSitsBeside() throws Exception {
        // Only a .srt file named like the video, sitting beside it, marks that video; beach has no
        // match and stays unmarked.
        new File(clip.getParent(), "clip.srt").createNewFile();
        VideoGridActivity activity = open();
        assertEquals(View.VISIBLE, row(activity, "clip").findViewById(R.id.tvSrtGrid).getVisibility());
        assertEquals(View.GONE, row(activity, "beach").findViewById(R.id.tvSrtGrid).getVisibility());
    }

    @Test
    public void searchKeepsMatchingTitlesAndTapHandsThePlayerThatEntry() {
        VideoGridActivity activity = open();
        // Upper-case "CLI" still finds clip, so matching ignores case.
        Screens.search(activity, "CLI");
        assertEquals(1, Screens.list(activity, R.id.galleryGridView).getChildCount());
        row(activity, "clip").findViewById(R.id.rlMain).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Even under a search, the position handed over must point at clip in the shared list.
        assertEquals(clip.getPath(), MainActivity.videoList.get(play.getIntExtra("position", -1)).get("path"));
    }

    @Test
    public void aVideoWithoutAnExtensionListsSearchesAndFavouritesWhole() throws Exception {
        // A file named without a dot must still be listed, found by search and shown by its full
        // name in favourites.
        File trailer = DeviceMedia.addVideo("Camera", "trailer", 4000);
        new FavoriteDatabaseHelper(RuntimeEnvironment.getApplication()).addFavorite(trailer.getPath());
        VideoGridActivity activity = open();
        // Three rows now: clip, beach and trailer.
        assertEquals(3, Screens.list(activity, R.id.galleryGridView).getChildCount());
        Screens.search(activity, "trai");
        assertEquals(1, Screens.list(activity, R.id.galleryGridView).getChildCount());
        row(activity, "trailer");
        FavActivity favourites = Robolectric.buildActivity(FavActivity.class).setup().get();
        Screens.settle();
        Screens.rowTitled(favourites, R.id.galleryGridView, R.id.tvVideoTitle, "trailer");
    }

    @Test
    public void withAdsOnTheRowsKeepTheirRoom() {
        SaveSharedPref.SetIsAdShow(RuntimeEnvironment.getApplication(), "true");
        SaveSharedPref.SetAdShowSequence(RuntimeEnvironment.getApplication(), "1");
        VideoGridActivity activity = open();
        // With ads switched on, the list must still get some height on screen.
        assertTrue(activity.findViewById(R.id.galleryGridView).getHeight() > 0);
    }

    @Test
    public void addThenRemoveFavourite() {
        VideoGridActivity activity = open();
        FavoriteDatabaseHelper favourites = new FavoriteDatabaseHelper(activity);
        sheet(activity, "clip", R.id.fav_folder);
        assertEquals(clip.getPath(), favourites.getAllFavorites().get(0).get("NAME"));
        row(activity, "clip").findViewById(R.id.more).performClick();
        // Once the video is a favourite, the sheet offers removal, and the same item then clears
        // it.
        assertEquals("Remove Favorite", Screens.text(Screens.dialogView(R.id.fav_text).getRootView(), R.id.fav_text));
        Screens.clickInDialog(R.id.fav_folder);
        assertTrue(favourites.getAllFavorites().isEmpty());
    }

    @Test
    public void renameClipToTripRenamesFileRowAndFavourite() {
        VideoGridActivity activity = open();
        // The video is made a favourite first, so the rename must also move the stored favourite
        // path.
        sheet(activity, "clip", R.id.fav_folder);
        sheet(activity, "clip", R.id.rename_folder);
        ((EditText) Screens.dialogView(R.id.et_text)).setText("trip");
        Screens.dialogView(R.id.ok).performClick();
        // The new name keeps the .mp4 extension of the old file.
        File trip = new File(clip.getParent(), "trip.mp4");
        assertTrue(trip.exists());
        assertFalse(clip.exists());
        row(activity, "trip");
        // The media scanner is told of the new path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(trip.getPath()));
        assertEquals(trip.getPath(), new FavoriteDatabaseHelper(activity).getAllFavorites().get(0).get("NAME"));
    }

    /**
     * Runs the rename sheet with a new base name and confirms it.
     */
    private static void rename(VideoGridActivity activity, String title, String to) {
        sheet(activity, title, R.id.rename_folder);
        ((EditText) Screens.dialogView(R.id.et_text)).setText(to);
        Screens.dialogView(R.id.ok).performClick();
    }

    @Test
    public void renameOntoAnotherVideosNameKeepsBoth() {
        VideoGridActivity activity = open();
        // Renaming onto beach, which already exists, must not overwrite it: both files stay and a
        // toast says so.
        rename(activity, "clip", "beach");
        assertTrue(clip.exists());
        assertTrue(new File(clip.getParent(), "beach.mp4").exists());
        assertEquals("File Already Exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameOfAManyDotNameMovesThatFile() throws Exception {
        File holiday = DeviceMedia.addVideo("Camera", "holiday.2019.mp4", 5000);
        // A name with several dots must still move that file, and it ends up as trip.mp4 in the
        // same folder.
        rename(open(), "holiday", "trip");
        assertFalse(holiday.exists());
        assertTrue(new File(clip.getParent(), "trip.mp4").exists());
    }

    @Test
    public void deleteRemovesFileRowFavouriteAndRecent() {
        VideoGridActivity activity = open();
        sheet(activity, "clip", R.id.fav_folder);
        new RecentDatabaseHelper(activity).addRecent(clip.getPath(), "01:01");
        // Reopened so that the screen is built with the favourite and the recent entry already
        // stored.
        activity = open();
        sheet(activity, "clip", R.id.delete_folder);
        Screens.clickInDialog(R.id.delele_button);
        // Delete must clear the file, the row, and the matching favourite and recent entries.
        assertFalse(clip.exists());
        assertEquals(1, Screens.list(activity, R.id.galleryGridView).getChildCount());
        assertTrue(new FavoriteDatabaseHelper(activity).getAllFavorites().isEmpty());
        assertTrue(new RecentDatabaseHelper(activity).getAllRecent().isEmpty());
    }

    @Test
    public void deleteUnderASearchStaysGoneWhenTheSearchClears() {
        VideoGridActivity activity = open();
        Screens.search(activity, "cli");
        sheet(activity, "clip", R.id.delete_folder);
        Screens.clickInDialog(R.id.delele_button);
        // Clearing the search must not bring the deleted clip back, so the delete reached the full
        // list and not only the filtered one.
        Screens.search(activity, "");
        assertEquals(1, Screens.list(activity, R.id.galleryGridView).getChildCount());
    }

    @Test
    public void detailsShowSizeAndDuration() {
        VideoGridActivity activity = open();
        sheet(activity, "beach", R.id.Details_folder);
        View details = Screens.dialogView(R.id.tvSize).getRootView();
        assertEquals("30 KB", Screens.text(details, R.id.tvSize));
        assertEquals("1:02:03", Screens.text(details, R.id.tvDuration));
    }

    @Test
    public void detailsOfAVideoWithNoDurationShowItsSize() {
        // Gives the retriever a null duration for clip; the details must still open and show the
        // size.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        sheet(open(), "clip", R.id.Details_folder);
        assertEquals("30 KB", Screens.text(Screens.dialogView(R.id.tvSize).getRootView(), R.id.tvSize));
    }

    @Test
    public void sortByNameOrdersTheVideosByName() {
        VideoGridActivity activity = open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // In this screen the refresh menu item opens the sort dialog.
        Screens.dialogView(R.id.sorting_dialog_radio_name).performClick();
        Screens.dialogView(R.id.sorting_dialog_radio_ascending).performClick();
        Screens.clickInDialog(R.id.ok_bone);
        // Name ascending puts beach before clip.
        assertEquals("beach", Screens.text(Screens.row(activity, R.id.galleryGridView, 0), R.id.tvVideoTitle));
        assertEquals("clip", Screens.text(Screens.row(activity, R.id.galleryGridView, 1), R.id.tvVideoTitle));
    }

    @Test
    public void shareSendsAFileProviderUri() {
        // FileProvider keeps the external root of the first test that used it; this test's root differs.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        VideoGridActivity activity = open();
        sheet(activity, "clip", R.id.share_folder);
        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        // The URI comes from the provider whose authority is the package name plus ".provider",
        // not from a file URI.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertEquals("video/*", share.getType());
    }

    @Test
    public void shareFromTheSelectionSendsAVideo() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        VideoGridActivity activity = open();
        // A long press starts the selection action mode, and its share item is then invoked by
        // hand.
        row(activity, "clip").findViewById(R.id.rlMain).performLongClick();
        activity.actionModeCallback.onActionItemClicked(activity.actionMode, activity.actionMenu.findItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("video/*", share.getType());
    }
}
