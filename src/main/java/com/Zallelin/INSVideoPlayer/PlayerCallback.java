/*
 * Lets the host react to everything PlayerVideoPlayer does, since the view itself only drives
 * MediaPlayer and its own controls. Every call passes the view, so one host can tell players
 * apart, except the buffering, frame and rotate reports.
 */
package com.Zallelin.INSVideoPlayer;

import android.graphics.Bitmap;

/**
 * Events PlayerVideoPlayer reports to its host. The flag of onOverlayRequested and
 * onNotificationToggled is true when the user pressed the control.
 */
public interface PlayerCallback {

    void onPlayerCreated(PlayerVideoPlayer playerView);

    void onOverlayRequested(PlayerVideoPlayer playerView, boolean fromControls);

    /**
     * Gets the video's pixel size, the view's size and the display width, once for each prepared
     * source.
     */
    void onVideoSizeChanged(PlayerVideoPlayer playerView, float width, float height, float displayWidth, float displayHeight, float screenWidth);

    /**
     * Always sent right after onControlsVisibilityChanged, with the same flag.
     */
    void onFullscreenChanged(PlayerVideoPlayer playerView, boolean controlsVisible);

    void onBufferingUpdate(int percent);

    void onFrameCaptured(boolean success, Bitmap bitmap);

    void onVideoCompleted(PlayerVideoPlayer playerView);

    void onControlsVisibilityChanged(PlayerVideoPlayer playerView, boolean visible);

    void onControlsLockChanged(PlayerVideoPlayer playerView, boolean locked);

    void onNotificationToggled(PlayerVideoPlayer playerView, boolean fromControls);

    void onSeekStarted(PlayerVideoPlayer playerView);

    void onMuteChanged(PlayerVideoPlayer playerView, boolean mute);

    void onPlaybackStarted(PlayerVideoPlayer playerView);

    void onPlaybackError(PlayerVideoPlayer playerView, Exception e);

    void onPlayerReleased(PlayerVideoPlayer playerView);

    void onPreviousClicked(PlayerVideoPlayer playerView);

    void onNextClicked(PlayerVideoPlayer playerView);

    /**
     * Receives the view's landscape field as it stood when the button was tapped.
     */
    void onRotateClicked(boolean landscape);
}
