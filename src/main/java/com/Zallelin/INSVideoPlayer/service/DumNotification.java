/*
 * A start-only service that puts the app in the foreground with a fixed "playing" notification and
 * takes it down again; its action string picks which. It also owns the notification channel that
 * NotificationBgService reuses.
 */
package com.Zallelin.INSVideoPlayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the app in the foreground while MainActivity plays: "action.mainstartforeground" shows a
 * plain ongoing notification, "action.mainstopforeground" removes it and stops the service.
 */
public class DumNotification extends Service {
    private static final int NOTIFICATION_ID = 102;
    static final String CHANNEL_ID = "video_player";

    /** Makes the app's notification channel (O and later) and returns its id. */
    static String createChannel(Context context) {
        // Channels exist only from Android O. Creating one again with an existing id keeps that
        // channel, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Video playback", NotificationManager.IMPORTANCE_LOW));
        }
        return CHANNEL_ID;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent after a restart, tears the foreground state down.
        if (intent != null && "action.mainstartforeground".equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, createChannel(this))
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle("Video Player")
                    .setContentText("A video is playing")
                    .setOngoing(true)
                    .build());
        } else {
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
