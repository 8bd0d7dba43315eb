/*
 * Plays one source at a time in a TextureView and runs its own on-screen controls. setSource
 * creates or reuses the MediaPlayer and prepares it asynchronously. onPrepared sets the prepared
 * flag, fits the picture, applies any kept seek and calls play. play keeps the screen on and posts
 * two runnables: one advances the seek bar and one hides the controls after a quiet spell. Taps,
 * buttons, the seek bar and pinches are handled here and passed on to the PlayerCallback.
 * setCallback and attachWindow must come before initControls, setSource or play, which use both
 * without checking.
 */
package com.Zallelin.INSVideoPlayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import app.helpers.FormatUtils;

/**
 * Full-screen video view on android.media.MediaPlayer: a TextureView for the picture, a subtitle
 * line, a loading indicator, and controls (toolbar on top, seek bar and buttons below) that a tap
 * shows and hides. Events go to the PlayerCallback.
 */
public class PlayerVideoPlayer extends FrameLayout implements View.OnClickListener,
        TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Milliseconds without interaction before the controls hide; every show, play and button press
     * restarts the count.
     */
    private static final int HIDE_DELAY = 3000;

    /** The current layout, read by the rotate button and set by the host. */
    public boolean landscape = false;
    /** When set, a finished video starts again instead of reporting completion. */
    public boolean loopEnabled = false;

    private PlayerCallback callback;
    /**
     * Made lazily by setSource and set back to null by stopPlayback; resetPlayer keeps the same
     * instance.
     */
    private MediaPlayer player;
    /**
     * Lives from onSurfaceTextureAvailable to onSurfaceTextureDestroyed; whichever of surface and
     * player comes second connects the two.
     */
    private Surface surface;
    private Window window;
    /**
     * Gate for every MediaPlayer query: isPlaying, getCurrentPosition and fitVideo read the player
     * only when this is true, so those calls never reach an unprepared player.
     */
    private boolean prepared;
    /**
     * -1 means no kept position; seekTo stores a value here before prepare, and onPrepared
     * consumes it.
     */
    private int pendingSeek = -1;
    private int loadingStyle;
    private boolean controlsVisible = true;
    /**
     * When set, only the lock button works: other buttons are ignored, the seek bar is disabled
     * and pinches are not fed to the detector. Taps on the video still toggle the controls.
     */
    private boolean locked;
    private boolean muted;
    /**
     * True once a second finger has touched down during the current gesture; reset on each first
     * touch.
     */
    private boolean pinching;

    private final TextureView videoView;
    private final SubtitleView subtitleView;
    private final ProgressBar loadingView;
    private final Toolbar toolbar;
    private final View controls;
    private final TextView timeText;
    private final SeekBar seekBar;
    private final Button previousButton, playButton, nextButton, lockButton, rotateButton, popupButton,
            backgroundButton, muteButton, loopButton;
    private final ScaleGestureDetector scaleDetector;
    private final Runnable hideControlsRunnable = new HideControlsRunnable();
    private final Runnable progressRunnable = new ProgressRunnable();

    public PlayerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as root, so the lookups below find the layout's children inside
        // this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.player_video_player, this, true);
        videoView = findViewById(R.id.player_video);
        subtitleView = findViewById(R.id.player_subtitles);
        loadingView = findViewById(R.id.player_loading);
        toolbar = findViewById(R.id.player_toolbar);
        controls = findViewById(R.id.player_controls);
        timeText = findViewById(R.id.player_time);
        seekBar = findViewById(R.id.player_seek);
        previousButton = findViewById(R.id.player_previous);
        playButton = findViewById(R.id.player_play);
        nextButton = findViewById(R.id.player_next);
        lockButton = findViewById(R.id.player_lock);
        rotateButton = findViewById(R.id.player_rotate);
        popupButton = findViewById(R.id.player_popup);
        backgroundButton = findViewById(R.id.player_background);
        muteButton = findViewById(R.id.player_mute);
        loopButton = findViewById(R.id.player_loop);
        scaleDetector = new ScaleGestureDetector(context, new PinchListener());
        videoView.setSurfaceTextureListener(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setVideoTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
        callback.onPlayerCreated(this);
    }

    /**
     * 0 shows no indicator while preparing; any other value shows the plain spinner.
     */
    public void setLoadingStyle(int style) {
        loadingStyle = style;
    }

    /**
     * Wires the controls to this view and shows them.
     */
    public void initControls() {
        // A click listener on the view itself turns taps on the video area into onClick(this).
        setOnClickListener(this);
        for (View button : new View[]{previousButton, playButton, nextButton, lockButton, rotateButton,
                popupButton, backgroundButton, muteButton, loopButton}) {
            button.setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(this);
        // Showing the controls also starts their hide timer and reports visibility to the
        // callback.
        setControlsVisible(true);
    }

    /**
     * Keeps this window's screen on while playing.
     */
    public void attachWindow(Window window) {
        this.window = window;
    }

    /**
     * Prepares the source asynchronously and plays it once prepared. A surface is attached when one
     * exists; playback does not wait for it. A same-named .srt beside the file is shown as subtitles.
     */
    public void setSource(Uri uri) {
        // The existing player is reused. It must be cleared with resetPlayer first, since
        // setDataSource on a player that already has a source throws.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
        }
        if (surface != null) {
            player.setSurface(surface);
        }
        String path = uri.getPath();
        // The subtitle file is the video path up to and including its last dot, plus srt; e.g.
        // /videos/a.mp4 becomes /videos/a.srt.
        File srt = new File(path.substring(0, path.lastIndexOf('.') + 1) + "srt");
        if (srt.exists()) {
            subtitleView.setSubtitleSource(Uri.parse(srt.getPath()), SubtitleView.SubtitleFormat.SUBRIP);
        }
        // Hidden when there is no file, so the subtitle line stays blank for videos without
        // subtitles.
        subtitleView.setVisible(srt.exists());
        subtitleView.setPlayer(player);
        loadingView.setVisibility(loadingStyle == 0 ? GONE : VISIBLE);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            loadingView.setVisibility(GONE);
            callback.onPlaybackError(this, e);
        }
    }

    /**
     * Resumes only when prepared.
     */
    public void onHostResume() {
        if (prepared) {
            play();
        }
    }

    /**
     * Before the source is prepared this does nothing: prepare starts playback itself.
     */
    public void play() {
        if (!prepared) {
            return;
        }
        player.start();
        playButton.setText("Pause");
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing before posting keeps a single progress loop, even when play runs again while
        // already playing.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideControlsRunnable);
        postDelayed(hideControlsRunnable, HIDE_DELAY);
        callback.onPlaybackStarted(this);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
        playButton.setText("Play");
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isPlaying() {
        // The prepared check short-circuits, so a null or released player is never queried.
        return prepared && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Before prepare the position is kept and applied once prepared.
     */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /**
     * Releases the MediaPlayer; the next setSource makes a new one.
     */
    public void stopPlayback() {
        // pause runs first, to clear the keep-screen-on flag while the player still exists.
        pause();
        if (player != null) {
            subtitleView.setPlayer(null);
            player.release();
            player = null;
            prepared = false;
            // Reported only when a player was actually released, so repeated calls report once.
            callback.onPlayerReleased(this);
        }
    }

    /**
     * Readies the player for the next setSource: the old source, a kept seek and the disabled
     * navigation buttons are cleared.
     */
    public void resetPlayer() {
        if (player != null) {
            // reset returns the MediaPlayer to its idle state, so setSource can give it a new
            // source.
            player.reset();
        }
        prepared = false;
        pendingSeek = -1;
        // Both navigation buttons are re-enabled, so a later disable call starts from a known
        // state.
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    public void disablePreviousButton() {
        previousButton.setEnabled(false);
    }

    public void disableNextButton() {
        nextButton.setEnabled(false);
    }

    public void showNavigationButtons(boolean show) {
        previousButton.setVisibility(show ? VISIBLE : GONE);
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A pinch turns zoom on; false puts the video back to its normal size.
     */
    public void setZoomEnabled(boolean enabled) {
        // true changes nothing here: pinch zoom works whenever the controls are not locked.
        if (!enabled) {
            videoView.setScaleX(1f);
            videoView.setScaleY(1f);
        }
    }

    /**
     * True when the layout is now portrait: the rotate button then offers landscape.
     */
    public void setPortraitLayout(boolean portrait) {
        rotateButton.setText(portrait ? "Landscape" : "Portrait");
    }

    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        toolbar.setVisibility(visible ? VISIBLE : GONE);
        controls.setVisibility(visible ? VISIBLE : GONE);
        // Any pending hide is cancelled; a new one is scheduled only when showing.
        removeCallbacks(hideControlsRunnable);
        if (visible) {
            postDelayed(hideControlsRunnable, HIDE_DELAY);
        }
        callback.onControlsVisibilityChanged(this, visible);
        callback.onFullscreenChanged(this, visible);
    }

    /**
     * Scales the picture to fit the view, keeping the video's shape.
     */
    private void fitVideo() {
        // Skipped until both the player and the layout have sizes: the view width is 0 before
        // layout, and video sizes are 0 for sources without video. onSizeChanged calls this again
        // later.
        if (!prepared || player.getVideoWidth() == 0 || player.getVideoHeight() == 0 || getWidth() == 0) {
            return;
        }
        // Largest scale that fits the whole frame; e.g. a 1920x1080 video in a 1080x1920 view
        // gives min(0.5625, 1.78) = 0.5625.
        float scale = Math.min((float) getWidth() / player.getVideoWidth(), (float) getHeight() / player.getVideoHeight());
        Matrix matrix = new Matrix();
        // The TextureView stretches the frame to the view, so the matrix rescales each axis back
        // around the centre. The example gives x 1 and y about 0.316, a 1080x607 picture in the
        // middle.
        matrix.setScale(player.getVideoWidth() * scale / getWidth(), player.getVideoHeight() * scale / getHeight(),
                getWidth() / 2f, getHeight() / 2f);
        videoView.setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    /**
     * A tap on the video shows or hides the controls. While locked only the lock button answers.
     */
    @Override
    public void onClick(View view) {
        if (view == this) {
            // Toggling works even while locked, so hidden controls can still be shown to reach the
            // lock button.
            setControlsVisible(!controlsVisible);
            return;
        }
        if (view == lockButton) {
            locked = !locked;
            lockButton.setText(locked ? "Unlock" : "Lock");
            seekBar.setEnabled(!locked);
            callback.onControlsLockChanged(this, locked);
        } else if (locked) {
            // Locked presses return before the hide timer is reset.
            return;
        } else if (view == playButton) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (view == previousButton) {
            callback.onPreviousClicked(this);
        } else if (view == nextButton) {
            callback.onNextClicked(this);
        } else if (view == rotateButton) {
            // Sends the current landscape value; this view never changes that field itself.
            callback.onRotateClicked(landscape);
        } else if (view == popupButton) {
            callback.onOverlayRequested(this, true);
        } else if (view == backgroundButton) {
            callback.onNotificationToggled(this, true);
        } else if (view == muteButton) {
            muted = !muted;
            // Mute is a volume of 0 on both channels, applied to the current player only.
            setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
            muteButton.setText(muted ? "Unmute" : "Mute");
            callback.onMuteChanged(this, muted);
        } else if (view == loopButton) {
            loopEnabled = !loopEnabled;
            loopButton.setText(loopEnabled ? "Loop on" : "Loop");
        }
        removeCallbacks(hideControlsRunnable);
        postDelayed(hideControlsRunnable, HIDE_DELAY);
    }

    /**
     * A pinch goes to the scale detector and does not count as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pinching = false;
        }
        if (!locked) {
            scaleDetector.onTouchEvent(event);
        }
        if (event.getPointerCount() > 1) {
            pinching = true;
        }
        // While pinching, events are consumed here and never reach the FrameLayout, so lifting the
        // fingers does not count as a click.
        return pinching || super.onTouchEvent(event);
    }

    /**
     * Leaving the window (the host is destroyed) releases the player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables are removed so that none runs against the player after it is released
        // below.
        removeCallbacks(hideControlsRunnable);
        removeCallbacks(progressRunnable);
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Set first, since fitVideo and play both do nothing while prepared is false.
        prepared = true;
        loadingView.setVisibility(GONE);
        seekBar.setMax(mediaPlayer.getDuration());
        fitVideo();
        callback.onVideoSizeChanged(this, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), getWidth(), getHeight(),
                getResources().getDisplayMetrics().widthPixels);
        // The kept seek is applied before play, so playback starts at that position.
        if (pendingSeek >= 0) {
            mediaPlayer.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (loopEnabled) {
            // With looping on, completion restarts from 0, and onVideoCompleted is never sent.
            mediaPlayer.seekTo(0);
            play();
            return;
        }
        pause();
        callback.onVideoCompleted(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        loadingView.setVisibility(GONE);
        callback.onPlaybackError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        callback.onBufferingUpdate(percent);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // The player is detached before the surface is released; returning true lets the
            // TextureView free the texture.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. ProgressRunnable's setProgress lands here too, but it just updates
        // the time text.
        if (fromUser) {
            seekTo(progress);
        }
        // e.g. progress 75000 of a max of 200000 shows "01:15 / 03:20".
        timeText.setText(FormatUtils.formatDuration(progress) + " / " + FormatUtils.formatDuration(bar.getMax()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        removeCallbacks(hideControlsRunnable);
        callback.onSeekStarted(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        postDelayed(hideControlsRunnable, HIDE_DELAY);
    }

    class HideControlsRunnable implements Runnable {
        @Override
        public void run() {
            // The controls stay up while paused; the timer only hides them during playback.
            if (controlsVisible && isPlaying()) {
                setControlsVisible(false);
            }
        }
    }

    /**
     * Moves the seek bar along while playing, twice a second.
     */
    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (isPlaying()) {
                seekBar.setProgress(player.getCurrentPosition());
                postDelayed(this, 500);
            }
        }
    }

    /**
     * A pinch enables zoom and scales the picture between its normal size and four times it.
     */
    class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale is clamped to 1..4; e.g. 3.5 times a factor of 1.5 gives 4, and 1 times 0.8
            // gives 1.
            float scale = Math.max(1f, Math.min(videoView.getScaleX() * detector.getScaleFactor(), 4f));
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);
            return true;
        }
    }
}
