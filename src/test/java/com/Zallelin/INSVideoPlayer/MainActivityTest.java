/*
 * Robolectric tests that drive MainActivity, the video player, through each way it can be opened:
 * a tap in VideoGridActivity's list, ACTION_VIEW intents with content and file uris, and extras
 * for background audio and the popup. Each test places clips through DeviceMedia and starts the
 * activity with start(). It then moves the paused main looper's clock with idle(), so the shadow
 * MediaPlayer reaches completion, scheduled errors and the activity's delayed posts.
 * MainActivity.videoList is static and outlives a test, so setUp clears it first. Tests read the
 * list back through name() to learn the order the player chose.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric builds for each test; permissions granted on it hold for every
     * activity the test starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this reset, a list left by an earlier test would decide which entry plays next
        // and which of next and previous are enabled.
        MainActivity.videoList = null;
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start, resume and makes the window visible. idle(0) then runs
        // whatever the activity posted during those steps without moving the clock, so the player
        // has prepared and started by the time this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every message due by then,
        // while idle(0) runs only what is already due. Shadow MediaPlayer playback follows this
        // clock, so idle(5100) on a 5000 ms clip passes its completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String title(MainActivity activity) {
        // String.valueOf turns a null title into "null", so a missing title fails the assertEquals
        // with a readable message instead of throwing.
        return String.valueOf(activity.playerView.getToolbar().getTitle());
    }

    /** A tap in the video list plays it; next, previous, completion and the list's end. */
    @Test
    public void tapInTheVideoListPlaysItAndStepsThroughTheList() throws IOException {
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            DeviceMedia.addVideo("Movies", name, 5000);
        }
        // Runs AsyncTasks inline on the calling thread, so the grid's media query has finished
        // before its rows are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoGridActivity grid = Robolectric.buildActivity(VideoGridActivity.class,
                new Intent(app, VideoGridActivity.class).putExtra("name", "Movies")).setup().get();
        // 600 ms lets the grid's delayed posts and layout run so that the view holder at position
        // 0 exists.
        idle(600);
        RecyclerView rows = grid.findViewById(R.id.galleryGridView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlMain).performClick();
        // The intent the grid started on the tap is passed unchanged to MainActivity, so the
        // extras the grid really sends are what the player receives.
        MainActivity activity = start(shadowOf(grid).getNextStartedActivity());
        assertTrue(activity.playerView.isPlaying());
        // The grid fills videoList, and its order need not be a, b, c; comparing with name(0)
        // checks the tapped first entry without assuming a sort.
        assertEquals(name(0), title(activity));
        // At index 0 there is no earlier entry, so previous is disabled; the same holds for next
        // at the last index further down.
        assertFalse(activity.findViewById(R.id.player_previous).isEnabled());

        activity.findViewById(R.id.player_next).performClick();
        idle(0);
        assertTrue(activity.playerView.isPlaying());
        assertEquals(name(1), title(activity));
        assertTrue(activity.findViewById(R.id.player_previous).isEnabled());

        activity.findViewById(R.id.player_previous).performClick();
        idle(0);
        assertEquals(name(0), title(activity));

        // After stepping back, entry 0 plays from its start; 5100 ms runs past its 5000 ms length.
        // Each completion moves one entry on: 0 to 1, then 1 to 2, then past the end.
        idle(5100); // the first completes, the second plays
        assertEquals(name(1), title(activity));
        idle(5100);
        assertEquals(name(2), title(activity));
        assertTrue(activity.playerView.isPlaying());
        assertFalse(activity.findViewById(R.id.player_next).isEnabled());
        idle(5100); // past the last entry the player closes
        assertTrue(activity.isFinishing());
    }

    private static String name(int index) {
        // The expected title is the file name of the entry's "path" value, e.g. "a.mp4" for a path
        // ending in Movies/a.mp4.
        return new File(MainActivity.videoList.get(index).get("path")).getName();
    }

    /** A file opened from another app, by a media store content:// uri, a file:// uri and a link with no file. */
    @Test
    public void playsFilesOpenedFromOtherApps() throws IOException {
        File clip = DeviceMedia.addVideo("Download", "clip.mp4", 5000);
        File other = DeviceMedia.addVideo("Download", "other.mp4", 5000);
        // Media store row 1 is the first video added in this test, clip.mp4, which is what the
        // title check below expects.
        Uri content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");

        MainActivity fromContent = start(new Intent(Intent.ACTION_VIEW, content, app, MainActivity.class));
        assertTrue(fromContent.playerView.isPlaying());
        assertEquals(clip.getName(), title(fromContent));

        MainActivity fromFile = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other), app, MainActivity.class));
        assertTrue(fromFile.playerView.isPlaying());
        assertEquals(other.getName(), title(fromFile));

        Uri link = Uri.parse("content://com.example.files/shared/link.mp4"); // no file path behind it
        // The shadow MediaPlayer knows nothing of a uri with no file behind it, so media info of
        // 5000 ms and no preparation delay is registered for it. The title then expected is the
        // uri's last path segment.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link.toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity fromLink = start(new Intent(Intent.ACTION_VIEW, link, app, MainActivity.class));
        assertTrue(fromLink.playerView.isPlaying());
        assertEquals("link.mp4", title(fromLink));
    }

    /** Focus loss pauses, regaining it resumes; becoming noisy pauses. */
    @Test
    public void audioFocusAndNoisyOutputPause() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        // The listener comes from the last focus request the activity made to the shadow
        // AudioManager, so the test can call it directly as the system would.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(activity.playerView.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.playerView.isPlaying());

        // The platform sends this broadcast when audio output is about to move to the speaker;
        // delivery goes through the main looper, hence idle(0) before the check.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(activity.playerView.isPlaying());
    }

    /** A file the device cannot open shows the dialog; its OK closes the player. */
    @Test
    public void unplayableFileShowsDialogWhoseOkCloses() throws IOException {
        File broken = DeviceMedia.addVideo("Movies", "broken.mp4", 5000);
        // The shadow MediaPlayer throws this IOException when the player sets this uri as its data
        // source, which is what leads to the error dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(broken).toString()), new IOException("unsupported"));
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken), app, MainActivity.class));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry !! This player can't be played", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // BUTTON_POSITIVE is the dialog's OK button; idle(0) lets its click handler run and finish
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /** A clip.srt beside clip.mp4; a cue's text (two lines) inside it, nothing between cues. */
    @Test
    public void showsSubtitleCuesFromTheSrtBesideTheVideo() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        try (FileWriter srt = new FileWriter(new File(clip.getParent(), "clip.srt"))) {
            // Cue 1 runs from 1000 to 2000 ms with two text lines, and cue 2 runs from 3000 to
            // 4000 ms; a blank line ends each cue.
            srt.write("1\n00:00:01,000 --> 00:00:02,000\nHello\nworld\n\n2\n00:00:03,000 --> 00:00:04,000\nBye\n\n\n");
        }
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        TextView subtitles = activity.findViewById(R.id.player_subtitles);

        // The clock reaches 1500 ms, inside cue 1, then 2500 ms, between cues, so the view is
        // empty, then 3500 ms, inside cue 2.
        idle(1500);
        assertEquals("Hello\nworld", subtitles.getText().toString());
        idle(1000);
        assertEquals("", subtitles.getText().toString());
        idle(1000);
        assertEquals("Bye", subtitles.getText().toString());
    }

    /** A tap shows the controls, they hide by themselves while playing; while locked only unlock answers. */
    @Test
    public void controlsToggleHideAndLock() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        View controls = activity.findViewById(R.id.player_controls);
        // The controls start visible and hide on their own after about 3 s while playing; 3100 ms
        // passes that point.
        idle(3100);
        assertEquals(View.GONE, controls.getVisibility());

        activity.playerView.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.zoomButton.getVisibility());

        // The first lock click locks the controls, so the play button is ignored and playback goes
        // on. The second click unlocks them, and play then toggles to paused.
        activity.findViewById(R.id.player_lock).performClick();
        activity.findViewById(R.id.player_play).performClick();
        assertTrue(activity.playerView.isPlaying());
        activity.findViewById(R.id.player_lock).performClick();
        activity.findViewById(R.id.player_play).performClick();
        assertFalse(activity.playerView.isPlaying());
    }

    /** With loop on, completion starts the same video again instead of leaving. */
    @Test
    public void loopReplaysInsteadOfLeaving() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 2000);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        // Loop is turned on before the 2000 ms clip ends; idle(2100) then passes its completion.
        activity.findViewById(R.id.player_loop).performClick();
        idle(2100);
        assertFalse(activity.isFinishing());
        assertTrue(activity.playerView.isPlaying());
    }

    /** Back from the background, playback resumes at the position saved on pause. */
    @Test
    public void resumesAtThePositionSavedOnPause() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        // The controller is kept instead of using start(), so pause and resume can be called on
        // the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(
                MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class)).setup();
        // 4000 ms of playback before pause means the saved position is at least 4000, which the
        // position check after resume relies on.
        idle(4000);
        controller.pause();
        assertFalse(controller.get().playerView.isPlaying());
        controller.resume();
        idle(0);
        assertTrue(controller.get().playerView.isPlaying());
        assertTrue(controller.get().playerView.getCurrentPosition() >= 4000);
    }
    /** Back from background audio ("AudioPath" + "duration") and from the popup ("FloatVidPath"). */
    @Test
    public void resumesFromBackgroundAudioAndFromThePopup() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        // "AudioPath" names the file and "duration" the position in ms to resume at, so playback
        // is expected at or past 4000.
        MainActivity fromAudio = start(new Intent(app, MainActivity.class)
                .putExtra("AudioPath", clip.getPath()).putExtra("duration", 4000));
        assertTrue(fromAudio.playerView.isPlaying());
        assertTrue(fromAudio.playerView.getCurrentPosition() >= 4000);

        MainActivity fromPopup = start(new Intent(app, MainActivity.class).putExtra("FloatVidPath", clip.getPath()));
        assertTrue(fromPopup.playerView.isPlaying());
        assertEquals("clip.mp4", title(fromPopup));
    }

    /** Back from the popup, completion goes on with the list entry after the popup's video. */
    @Test
    public void afterThePopupCompletionPlaysTheNextEntry() throws IOException {
        // The list is built by hand with two 2000 ms clips. The popup's path equals entry 0, so
        // after 2100 ms its completion should move on to entry 1, b.mp4.
        MainActivity.videoList = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            HashMap<String, String> entry = new HashMap<>();
            entry.put("path", DeviceMedia.addVideo("Movies", name, 2000).getPath());
            MainActivity.videoList.add(entry);
        }
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("FloatVidPath", MainActivity.videoList.get(0).get("path")));
        idle(2100);
        assertTrue(activity.playerView.isPlaying());
        assertEquals("b.mp4", title(activity));
    }

    /** An HD video that fails while playing closes the player with a toast instead of the dialog. */
    @Test
    public void hdVideoErrorClosesWithToast() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "hd.mp4", 60000);
        // The shadow player reports MEDIA_ERROR_UNKNOWN 1000 ms into playback of this 60000 ms
        // clip; idle(1100) passes that point.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(clip).toString()), info);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        idle(1100);
        assertEquals("Your device won't support HD videos !!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
    /** A pinch zooms the picture; the zoom button puts it back to its normal size. */
    @Test
    public void pinchZoomsAndZoomButtonResets() throws IOException {
        File clip = DeviceMedia.addVideo("Movies", "clip.mp4", 60000);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip), app, MainActivity.class));
        View video = activity.findViewById(R.id.player_video);
        idle(3100); // the controls hide
        // The pinch widens the gap between the fingers, from 200 px to 320 px, so the picture's
        // scale grows above 1. A pinch is not a tap, so the hidden controls stay hidden.
        pinch(activity.playerView, 100, 160);
        assertTrue(video.getScaleX() > 1f);
        assertEquals(View.GONE, activity.findViewById(R.id.player_controls).getVisibility()); // no tap

        activity.playerView.performClick(); // the controls show, and with them the zoom button
        activity.zoomButton.performClick();
        // A delta of 0 demands exactly 1, the normal size.
        assertEquals(1f, video.getScaleX(), 0f);
    }

    private static void pinch(View view, float from, float to) {
        // Every event shares t as its down time, and event times step 10 ms apart so the gesture
        // arrives in order.
        long t = SystemClock.uptimeMillis();
        // A new PointerProperties has id 0; giving the second one id 1 makes the two fingers
        // distinct.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Each value is how far each finger sits from y 240 at one step. For 100 to 160 this gives
        // 100, 130, 160, 160, and the last one is where the second finger lifts.
        float[] spans = {from, (from + to) / 2, to, to};
        // Shifting 1 into the pointer index bits marks the second pointer as the one going down at
        // the start and up at the end.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        // The first finger goes down alone, at (160, 140) when from is 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240 - from, 0));
        for (int i = 0; i < actions.length; i++) {
            // Finger a is above y 240 and b below it at the same x, so the gap is twice the span:
            // 200 at first, 320 at the end, a ratio of 1.6.
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = b.x = 160;
            a.y = 240 - spans[i];
            b.y = 240 + spans[i];
            // Arguments after the coordinates are meta state, button state, x and y precision,
            // device id, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), actions[i], 2, ids,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
