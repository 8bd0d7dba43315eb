/*
 * Checks three playback services against the player: the floating popup window, background play
 * with a notification, and the foreground notification kept up while the player runs. Robolectric
 * does not run services by itself, so each test opens MainActivity on one video and lets the main
 * looper run 5 s of playback. It then clicks the player's popup or background button and builds
 * and starts the service from the last intent the app asked to start. markRunning makes the
 * activity manager report a service as running, which the tests where a new player must stop a
 * service rely on.
 */
package com.Zallelin.INSVideoPlayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.Zallelin.INSVideoPlayer.DeviceMedia;
import com.Zallelin.INSVideoPlayer.MainActivity;
import com.Zallelin.INSVideoPlayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServicesTest {
    private Application app;
    private String path;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage and overlay permissions are granted so the player can read the file and the
        // popup can add its window.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        path = DeviceMedia.addVideo("Movies", "clip.mp4", 60000).getPath();
        HashMap<String, String> video = new HashMap<>();
        video.put("path", path);
        // Position 0 in the start intents below means this clip, because the list holds only this
        // one entry.
        MainActivity.videoList = new ArrayList<>(Collections.singletonList(video));
    }

    /** Opens the player on the video as the list does and lets it play for 5 s. */
    private ActivityController<MainActivity> play() {
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("path", path).putExtra("position", 0)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return player;
    }

    /** Stands for the system: runs the last service start MainActivity asked for. */
    private <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent intent = null;
        // Every started service is drained and only the last one of the asked type is kept, so
        // earlier starts of this or other services are not built.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) intent = i;
        }
        // create and then startCommand, with start id 1, run the service as a first start would;
        // idling afterwards lets its posted work run.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Tells ActivityManager that the service runs, so a new player's onCreate broadcasts to it. */
    private void markRunning(Class<?> type) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Only views added with the overlay window type count, so the manager's other windows are
        // left out.
        return wm.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    private ServiceController<FloatingVideo> popup() {
        play().get().findViewById(R.id.player_popup).performClick();
        return runStarted(FloatingVideo.class);
    }

    private ServiceController<NotificationBgService> background() {
        play().get().findViewById(R.id.player_background).performClick();
        return runStarted(NotificationBgService.class);
    }

    @Test
    public void popupPlaysInOverlayFromPositionAndFullScreenReturnsToPlayer() {
        ServiceController<FloatingVideo> service = popup();
        assertEquals(1, overlays().size());
        View window = overlays().get(0);
        // mediaPlayer is private, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        // The popup starts from where the player was after the 5 s of play, not from zero.
        assertTrue(player.getCurrentPosition() >= 5000);

        ArrayList<View> buttons = new ArrayList<>();
        window.findViewsWithText(buttons, "Full screen", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), full.getComponent().getClassName());
        // The full screen player gets the path under FloatingVidPath.
        assertEquals(path, full.getStringExtra("FloatVidPath"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Destroying the service must take its overlay window away.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void newPlayerStopsPopupWithFloatingstop() {
        ServiceController<FloatingVideo> service = popup();
        markRunning(FloatingVideo.class);
        // Opening a second player while the popup runs must make the popup stop itself.
        play();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backgroundPlayNotificationNamesFileAndCloseStopsIt() {
        ServiceController<NotificationBgService> service = background();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("clip.mp4", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(path, open.getStringExtra("AudioPath"));
        // The "duration" extra must be at least the 5000 ms played before the hand-off.
        assertTrue(open.getIntExtra("duration", 0) >= 5000);

        // actions[1] is the close action; its saved intent is fed straight to onStartCommand with
        // start id 2.
        service.get().onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void notificationTapResumesPlayerWhichStopsBackgroundPlay() {
        ServiceController<NotificationBgService> service = background();
        // Three more seconds of background play put the position at no less than 5000 + 3000 =
        // 8000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        markRunning(NotificationBgService.class);
        MainActivity player = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The resumed player must carry on from the background position, at least 8000 ms.
        assertTrue(player.playerView.getCurrentPosition() >= 8000);
    }

    @Test
    public void playingPutsDumNotificationInForegroundUntilPlayerGoes() {
        ActivityController<MainActivity> player = play();
        // Opening the player alone starts DumNotification.
        ServiceController<DumNotification> service = runStarted(DumNotification.class);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        // Tearing the player down sends the service one more start; delivering that intent must
        // end the foreground state and stop the service.
        player.pause().stop().destroy();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
