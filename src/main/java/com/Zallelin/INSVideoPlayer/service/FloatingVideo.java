/*
 * Runs its own MediaPlayer in an overlay window, separate from the activity's player.
 * onStartCommand builds the window and its two buttons, then prepares the file; playback begins in
 * onPrepared at the handed-over position, while onSurfaceTextureAvailable supplies the picture.
 * Every exit route goes through stopSelf, and onDestroy removes the window and releases the
 * player.
 */
package com.Zallelin.INSVideoPlayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Zallelin.INSVideoPlayer.MainActivity;

/**
 * Popup player: plays "audioPath" from "Duration" in a small window over other apps, sized from
 * the video's "Width" and "Height". Close stops it; full screen hands the path back to
 * MainActivity as "FloatVidPath". A "floatingstop" local broadcast, completion or an error stop it.
 */
public class FloatingVideo extends Service implements TextureView.SurfaceTextureListener {
    private WindowManager windowManager;
    private FrameLayout floatingView;
    private MediaPlayer mediaPlayer;
    /**
     * Kept so the full-screen button can send the same file back.
     */
    private String path;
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
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Registered for the service's whole life and dropped in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("floatingstop"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one popup at a time: a second start while the window exists, or a null intent, is
        // ignored rather than replacing the video.
        if (intent == null || floatingView != null) {
            return START_NOT_STICKY;
        }
        path = intent.getStringExtra("audioPath");
        final int position = intent.getIntExtra("Duration", 0);
        float width = intent.getFloatExtra("Width", 16), height = intent.getFloatExtra("Height", 9);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The popup is three fifths of the screen's shorter side, so its width is the same in
        // either orientation; missing size extras default to 16:9.
        int w = Math.min(screenWidth, getResources().getDisplayMetrics().heightPixels) * 3 / 5;
        // Height follows the video's aspect; e.g. a shorter side of 1080 gives w 648, and a
        // 1920x1080 video then gives h 364. A zero size falls back to 16:9.
        int h = width > 0 && height > 0 ? (int) (w * height / width) : w * 9 / 16;

        floatingView = new FrameLayout(this);
        TextureView textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(this);
        floatingView.addView(textureView, new FrameLayout.LayoutParams(w, h));
        LinearLayout buttons = new LinearLayout(this);
        // The buttons sit over the video's top-right corner.
        floatingView.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        Button fullScreenButton = new Button(this);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK is required to start an activity from a service context.
                startActivity(new Intent(FloatingVideo.this, MainActivity.class)
                        .putExtra("FloatVidPath", path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                stopSelf();
            }
        });
        buttons.addView(fullScreenButton);
        buttons.addView(closeButton);

        // Overlays use TYPE_APPLICATION_OVERLAY from Android O, where the older phone type is
        // refused, and both need the draw-over-other-apps permission. NOT_FOCUSABLE leaves keys
        // and focus with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        windowManager.addView(floatingView, params);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeking before start makes playback begin at the handed-over position
                    // instead of the beginning.
                    mp.seekTo(position);
                    mp.start();
                }
            });
            // An error with no error listener also ends in onCompletion.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopSelf();
                }
            });
            // Returns at once; until onPrepared the window stays blank.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or unreadable file closes the popup straight away.
            e.printStackTrace();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            // Hooks the picture to the player; a texture that arrives while no player exists is
            // left unused.
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        if (floatingView != null) {
            // Removing the window here is what makes stopSelf close the popup on every exit route.
            windowManager.removeView(floatingView);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
