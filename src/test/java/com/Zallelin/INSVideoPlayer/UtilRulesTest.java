/*
 * Pins the rules of the app's small helpers with plain calls under Robolectric. It covers byte and
 * millisecond formatting, the recent and favourite database helpers, the storage permission check,
 * turning a file or MediaStore URI into a path, and the legacy SubRip parser. Each test stands
 * alone, and the database tests look rows up again after every change instead of trusting earlier
 * reads.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.FavoriteDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.UriPathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.helpers.FormatUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sizesTakeTheLargestWholeUnitWithOneDecimal() {
        assertEquals("0 B", FormatUtils.formatSize(0));
        assertEquals("1023 B", FormatUtils.formatSize(1023));
        // 1536 / 1024 = 1.5, so KB is taken with one decimal, while 1023 stays in bytes because it
        // is below 1024.
        assertEquals("1.5 KB", FormatUtils.formatSize(1536));
        assertEquals("5 MB", FormatUtils.formatSize(5L * 1024 * 1024));
        // 2469606195 / 1073741824 is about 2.29999, so the decimal is rounded, not cut, to 2.3;
        // the 5 MB case shows that a whole value drops the decimal.
        assertEquals("2.3 GB", FormatUtils.formatSize(2469606195L));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        // 999 ms is under a second, so it shows as 00:00; 3599000 ms is 59 min 59 s, and 3600000
        // ms is the first value that adds an hour field, with no leading zero.
        assertEquals("00:00", FormatUtils.formatDuration(999));
        assertEquals("59:59", FormatUtils.formatDuration(3599000));
        assertEquals("1:00:00", FormatUtils.formatDuration(3600000));
    }

    @Test
    public void recentsKeepPathAndDurationTextAndFollowUpdatesAndDeletes() {
        RecentDatabaseHelper recents = new RecentDatabaseHelper(app);
        recents.addRecent("/m/a.mp4", "01:01");
        recents.addRecent("/m/b.mp4", "00:05");
        ArrayList<HashMap<String, String>> rows = recents.getAllRecent();
        // rows.get(0) must be a.mp4: if the list came newest first, the updated row would carry
        // 00:05 and the DUE check would fail, so this also fixes insertion order and shows that an
        // update changes only NAME.
        recents.updateRecent(rows.get(0).get("ID"), "/m/c.mp4");
        recents.deleteRecent(rows.get(1).get("ID"));
        rows = recents.getAllRecent();
        assertEquals(1, rows.size());
        assertEquals("/m/c.mp4", rows.get(0).get("NAME"));
        assertEquals("01:01", rows.get(0).get("DUE"));
    }

    @Test
    public void favouritesAreStoredRenamedAndRemoved() {
        FavoriteDatabaseHelper favourites = new FavoriteDatabaseHelper(app);
        assertTrue(favourites.addFavorite("/m/a.mp4"));
        String id = favourites.getAllFavorites().get(0).get("ID");
        favourites.updateFavorite(id, "/m/b.mp4");
        assertEquals("/m/b.mp4", favourites.getAllFavorites().get(0).get("NAME"));
        favourites.deleteFavorite(id);
        assertTrue(favourites.getAllFavorites().isEmpty());
    }

    @Test
    public void storagePermissionsHoldOnlyWhenAllAreGranted() {
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both[0]);
        // One of the two permissions is not enough, because the check needs every name in the
        // array granted.
        assertFalse(MediaUtils.hasStoragePermissions(app, both));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both[1]);
        assertTrue(MediaUtils.hasStoragePermissions(app, both));
    }

    @Test
    public void uriPathIsTheFileOrTheMediaRowsDataOrNone() throws Exception {
        File clip = DeviceMedia.addVideo("Camera", "clip.mp4", 1000);
        assertEquals(clip.getPath(), UriPathResolver.getPath(app, Uri.fromFile(clip)));
        Uri row = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        // The content URI for row 1 must resolve to the clip's path, read from that MediaStore
        // row; a missing row (99) and an http URI both give null.
        assertEquals(clip.getPath(), UriPathResolver.getPath(app, row));
        assertNull(UriPathResolver.getPath(app, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "99")));
        assertNull(UriPathResolver.getPath(app, Uri.parse("http://host/clip.mp4")));
    }

    /** The legacy SubRip parser reads every block and stops at the end of the stream. */
    @Test
    public void legacySubtitleParserReadsEveryCueAndEnds() throws Exception {
        // The second block ends without a blank line, so only the end of the stream can close the
        // last cue.
        String srt = "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,500\nBye\n";
        FutureTask<TreeMap<Long, SubtitleView.Cue>> parse = new FutureTask<>(
                () -> SubtitleView.parseSrtLegacy(new ByteArrayInputStream(srt.getBytes("UTF-8"))));
        Thread parser = new Thread(parse);
        parser.setDaemon(true); // a parse that never ends must not keep the test run alive
        parser.start();
        // The 10 s timeout turns a parse that never returns into a TimeoutException instead of a
        // hung run.
        TreeMap<Long, SubtitleView.Cue> cues = parse.get(10, TimeUnit.SECONDS);
        assertEquals(2, cues.size());
        // Cues are keyed by start time in ms, so 00:00:03,000 becomes 3000, and a cue's text keeps
        // its trailing newline.
        assertEquals("Bye\n", cues.get(3000L).text);
        // 00:00:04,500 gives 4500 ms as the end time.
        assertEquals(4500L, cues.get(3000L).endTime);
    }
}
