/*
 * Keeps audio going with no screen, by owning a separate MediaPlayer under a partial wake lock and
 * a foreground notification. onStartCommand dispatches on the intent action: start replaces any
 * current player and prepares the new file, play/pause toggles it, and everything else stops the
 * service. While playing, a handler loop rebuilds the notification every second; onDestroy ends
 * that loop before releasing the player.
 */
package com.Zallelin.INSVideoPlayer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Zallelin.INSVideoPlayer.MainActivity;

import java.io.File;

/**
 * Background play: "action.startforeground" plays the sound of "audioPath" from "Duration" as a
 * foreground service whose notification names the file and has play/pause and close actions.
 * Tapping it reopens MainActivity with "AudioPath" and the current position as "duration".
 * Close, completion and a "stopservice" local broadcast stop it.
 */
public class NotificationBgService extends Service {
    /**
     * Differs from DumNotification's id, so the two notifications stay separate.
     */
    private static final int NOTIFICATION_ID = 101;
    private MediaPlayer mediaPlayer;
    private String path;
    /**
     * Bound to the looper of the thread that creates the service, so the refresh runs on the same
     * thread as the commands.
     */
    private final Handler handler = new Handler();
    // While playing, the notification is refreshed so its content intent carries the position.
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showNotification();
            // Reschedules itself once a second until it is removed.
            handler.postDelayed(this, 1000);
        }
    };
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stopservice"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("action.startforeground".equals(action)) {
            path = intent.getStringExtra("audioPath");
            final int position = intent.getIntExtra("Duration", 0);
            // A new start releases the running player first, so only one file plays.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // The partial wake lock keeps the CPU running while playing with the screen off; it
            // needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            // Posted before preparing so the service is in the foreground at once, with the
            // still-idle player shown as paused.
            showNotification();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.seekTo(position);
                        mp.start();
                        // The refresh loop starts only once playback has begun.
                        handler.post(refresh);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSelf();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else if ("action.playpause".equals(action) && mediaPlayer != null) {
            // Any running loop is removed first, so toggling never starts a second one.
            handler.removeCallbacks(refresh);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // When paused, one final update shows Play; no loop runs until playback resumes.
                showNotification();
            } else {
                mediaPlayer.start();
                handler.post(refresh);
            }
        } else {
            // Close, a null intent and unknown actions all end the service; onDestroy does the
            // cleanup.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void showNotification() {
        boolean playing = mediaPlayer.isPlaying();
        // CLEAR_TOP removes activities above an existing MainActivity in its task.
        Intent open = new Intent(this, MainActivity.class)
                .putExtra("AudioPath", path)
                .putExtra("duration", mediaPlayer.getCurrentPosition())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT swaps in the new extras, so a tap always carries the newest position;
        // Android 12 requires a mutability flag such as IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Distinct request codes 0, 1 and 2 keep the open, play/pause and close intents apart.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DumNotification.createChannel(this))
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(new File(path).getName())
                .setContentText(playing ? "Playing in background" : "Paused")
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play",
                        PendingIntent.getService(this, 1, new Intent(this, NotificationBgService.class).setAction("action.playpause"), flags))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close",
                        PendingIntent.getService(this, 2, new Intent(this, NotificationBgService.class).setAction("action.close"), flags));
        // Calling startForeground again with the same id just replaces the shown notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        // The loop is removed first because a refresh after release would query a released player.
        handler.removeCallbacks(refresh);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
