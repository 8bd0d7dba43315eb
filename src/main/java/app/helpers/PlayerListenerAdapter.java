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
    public void onPlayStateChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean isPlaying) {

    }

    @Override
    public void onLoadingChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean isLoading) {

    }

    @Override
    public void onError(PlayerVideoPlayer PlayerVideoPlayer, Exception e) {

    }

    @Override
    public void onTransform(PlayerVideoPlayer PlayerVideoPlayer, float liveRate, float rotation, float verticalDrag, float rotationX, float rotationY) {

    }

    @Override
    public void onStart(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onPrepared(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    /**
     * Receives no player argument, unlike most callbacks here.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void onMuteChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean mute) {

    }

    @Override
    public void onRepeatChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean repeat) {

    }

    @Override
    public void onStop(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onBufferingChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean buffering) {

    }

    @Override
    public void onResume(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onPause(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onSeek(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onCompletion(PlayerVideoPlayer PlayerVideoPlayer) {

    }

    @Override
    public void onFullscreenChanged(PlayerVideoPlayer PlayerVideoPlayer, boolean fullscreen) {

    }

    /**
     * The bitmap arrives together with a readiness flag. Handlers should check the flag before
     * using it.
     */
    @Override
    public void onThumbnailReady(boolean isThumbnailReady, Bitmap bitmap) {

    }

    @Override
    public void onPositionChanged(int positionInSeconds) {

    }
}
