/*
 * Implements each PlayerCallback method it declares with an empty body, so a subclass can override
 * only the player events it cares about and leave the rest doing nothing. Since the class is not
 * abstract, an instance can also be passed where a callback is required but no events need
 * handling. Most methods receive the PlayerVideoPlayer that raised the event.
 */
package app.helpers;

import android.graphics.Bitmap;

import com.Zallelin.INSVideoPlayer.PlayerCallback;
import com.Zallelin.INSVideoPlayer.PlayerVideoPlayer;

public class PlayerListenerAdapter implements PlayerCallback {
    @Override
    public void onOverlayRequested(PlayerVideoPlayer playerView, boolean fromControls) {

    }

    @Override
    public void onControlsVisibilityChanged(PlayerVideoPlayer playerView, boolean visible) {

    }

    @Override
    public void onPlaybackError(PlayerVideoPlayer playerView, Exception e) {

    }

    @Override
    public void onVideoSizeChanged(PlayerVideoPlayer playerView, float width, float height, float displayWidth, float displayHeight, float screenWidth) {

    }

    @Override
    public void onPlaybackStarted(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onPlayerCreated(PlayerVideoPlayer playerView) {

    }

    /**
     * Gets only the landscape flag and no player view.
     */
    @Override
    public void onRotateClicked(boolean landscape) {

    }

    @Override
    public void onMuteChanged(PlayerVideoPlayer playerView, boolean mute) {

    }

    @Override
    public void onControlsLockChanged(PlayerVideoPlayer playerView, boolean locked) {

    }

    @Override
    public void onPlayerReleased(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onNotificationToggled(PlayerVideoPlayer playerView, boolean fromControls) {

    }

    @Override
    public void onNextClicked(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onPreviousClicked(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onSeekStarted(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onVideoCompleted(PlayerVideoPlayer playerView) {

    }

    @Override
    public void onFullscreenChanged(PlayerVideoPlayer playerView, boolean controlsVisible) {

    }

    /**
     * Like onRotateClicked and onBufferingUpdate, it receives no player view, so an override can't
     * tell which player captured the bitmap.
     */
    @Override
    public void onFrameCaptured(boolean isThumbnailReady, Bitmap bitmap) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }
}
