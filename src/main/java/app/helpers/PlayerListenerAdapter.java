package app.helpers;

import android.graphics.Bitmap;

import com.Zallelin.INSVideoPlayer.PlayerCallback;
import com.Zallelin.INSVideoPlayer.PlayerVideoPlayer;

/**
 * Every PlayerCallback method here does nothing, so a subclass can override only the events it
 * handles. All others stay silent.
 */
public class PlayerListenerAdapter implements PlayerCallback {
    @Override
    public void onOverlayRequested(PlayerVideoPlayer PlayerVideoPlayer, boolean fromControls) {

    }

    @Override
    public void onControlsVisibilityChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean visible) {

    }

    @Override
    public void onPlaybackError(PlayerVideoPlayer PlayerVideoPlayer, Exception e) {

    }

    @Override
    public void onVideoSizeChanged(PlayerVideoPlayer PlayerVideoPlayer, float width, float height, float displayWidth, float displayHeight, float screenWidth) {

    }

    @Override
    public void onPlaybackStarted(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onPlayerCreated(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    /**
     * Receives no player argument, unlike most callbacks here.
     */
    @Override
    public void onOrientationChanged(boolean landscape) {

    }

    @Override
    public void onMuteChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean mute) {

    }

    @Override
    public void onControlsLockChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean locked) {

    }

    @Override
    public void onPlayerReleased(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onNotificationToggled(PlayerVideoPlayer PlayerVideoPlayer, boolean fromControls) {

    }

    @Override
    public void onNextClicked(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onPreviousClicked(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onSeekStarted(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onVideoCompleted(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onFullscreenChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean fullscreen) {

    }

    /**
     * The bitmap arrives together with a readiness flag. Handlers should check the flag before
     * using it.
     */
    @Override
    public void onFrameCaptured(boolean isThumbnailReady, Bitmap bitmap) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }
}
