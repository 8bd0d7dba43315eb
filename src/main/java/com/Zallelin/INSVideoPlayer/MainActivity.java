/*
 * Plays one video full screen and hands it off to a floating window or a notification-driven
 * background service. onCreate stops any running FloatingVideo or NotificationBgService through
 * local broadcasts, binds the views, and starts playback once storage permission is held.
 * initPlayback picks the source from the launch intent and passes it to PlayerVideoPlayer. The
 * player reports back through PlayerCallback: a start restores savedPosition, completion and the
 * next/previous buttons move currentIndex through the static videoList, and errors choose an exit
 * path. Each handoff puts the path and position into the service intent and then calls
 * finishPlayer, whose finishing flag makes onPause skip its own save-and-pause step.
 */
package com.Zallelin.INSVideoPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Zallelin.INSVideoPlayer.service.DumNotification;
import com.Zallelin.INSVideoPlayer.service.FloatingVideo;
import com.Zallelin.INSVideoPlayer.service.NotificationBgService;
import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements PlayerCallback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in initViews, so it is null until then; most callbacks and lifecycle methods use it
     * unguarded.
     */
    public PlayerVideoPlayer playerView;
    /**
     * Set only when the intent carries none of the known extras. onPlaybackError then clears this
     * package's preferred-activity defaults.
     */
    private boolean launchedFromView = false;
    /**
     * Static reference to the activity most recently created, set in onCreate.
     */
    public static Activity instance;
    /**
     * onPlaybackError reacts only when this reaches 1, so errors after the first are counted but
     * ignored.
     */
    private int errorCount = 0;
    /**
     * One receiver instance, registered by initViews, initPlayback and onResume, and unregistered
     * by unregisterNoisyReceiver.
     */
    private final BroadcastReceiver noisyReceiver = new NoisyReceiver();
    private AudioManager audioManager;

    public Button zoomButton;
    /**
     * Boxed so null can mean the current video has no known place in videoList; onVideoCompleted
     * treats null as "leave the player".
     */
    private Integer currentIndex;
    /**
     * Filled with videoHeight by onVideoSizeChanged and passed to FloatingVideo as the "Width" and
     * "Height" extras.
     */
    private float videoWidth;
    private float videoHeight;
    public FrameLayout flashPanel;
    /**
     * Timestamps read from preferences in initPlayback. A zero stored value is replaced by the
     * current time on first read.
     */
    private long fullScreenAdTime;
    private long pausedAdTime;
    private Runnable zoomHideNoOpRunnable;
    private Runnable hideZoomRunnable;
    /**
     * HD flag that the previous floating handoff saved under "previousVideo". It is read back in
     * initViews.
     */
    private boolean previousVideoHd;

    private String currentPath;

    /**
     * Set by detectHdVideo. It decides which branch onPlaybackError takes and is sent to
     * FloatingVideo.
     */
    private boolean is1080p = false;
    private Intent dumNotificationIntent;
    private final Handler handler = new Handler();
    private Intent notificationIntent;
    private MediaMetadataRetriever metadataRetriever;
    private Uri videoUri;
    /**
     * True between finishPlayer and the next initPlayback or onResume, so the onPause caused by
     * finish() does nothing.
     */
    private boolean finishing = false;
    /**
     * Player position carried across a pause, restart or handoff. onPlaybackStarted uses it once
     * and resets it to 0.
     */
    private int savedPosition;
    private Intent floatingIntent;
    private SharedPreferences preferences;
    /**
     * Shared list of entries whose "path" key holds a file path. It is filled outside this class
     * and only read here.
     */
    public static ArrayList<HashMap<String, String>> videoList;
    private String videoTitle = "Video Player.mp4";
    private boolean pausedByUser = false;
    /**
     * Set when focus loss paused playback, so a later focus gain resumes only what focus loss
     * stopped.
     */
    private boolean resumeAfterFocus = false;
    private static final int OVERLAY_PERMISSION_REQUEST = 5469;
    String TAG = "_Main_activity_";

    /**
     * Requested together. onRequestPermissionsResult checks only the first result, the read
     * permission.
     */
    public static final String[] storagePermissions = {

                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    private static final int STORAGE_PERMISSION_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: other players are stopped first, then initViews finds the views and
        // loads preferences, and both must exist before initPlayback runs.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);
            instance = this;
            try {
                // Stops the other two players before this one starts, so their audio does not
                // overlap with this video.
                sendBroadcastToFloatVideoPlayer();
                sendBroadcastToBackgroundAudioPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            initViews();
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#8D000000"));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 storage access is granted at runtime. Without it, playback waits for
                // onRequestPermissionsResult; older devices got the permission at install and
                // start at once.
                if (!MediaUtils.hasStoragePermissions(this,storagePermissions)) {
                    ActivityCompat.requestPermissions(
                            this,
                            storagePermissions,
                            STORAGE_PERMISSION_REQUEST
                    );


                } else {
                    initPlayback();
                }
            } else {
                initPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs zoomButton and playerView, which initViews has already found by the time it calls
     * this.
     */
    private void bindListeners() {
        zoomButton.setOnClickListener(new ZoomClickListener());

        playerView.getToolbar().setNavigationOnClickListener(new BackClickListener());
    }

    /**
     * Non-cancelable, so the user must pick a button. OK opens the system overlay settings, and
     * the answer comes back through onActivityResult.
     */
    private void showOverlayPermissionDialog(String title, String message, int requestCode) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new OverlayPermissionListener());
            builder.setNegativeButton("CANCEL", new OverlayCancelListener());
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
                alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OK opens this app's details screen with request code 101. onActivityResult takes no action
     * for that code, so the user has to start the feature again.
     */
    private void showNotificationDialog(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new NotificationSettingsListener());
            builder.setNegativeButton("CANCEL", new NotificationCancelListener());
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
                alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its only button finishes the player through ErrorExitListener, and the dialog cannot be
     * dismissed any other way.
     */
    private void showPlaybackErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
            builder.setMessage("Sorry !! This player can't be played");
            builder.setPositiveButton("OK", new ErrorExitListener());
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
                alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast goes only to receivers in this app. It is sent only when a FloatingVideo
     * service shows up among the running services.
     */
    private void sendBroadcastToFloatVideoPlayer() {
        if (isServiceRunning(FloatingVideo.class)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("floatingstop"));
        }
    }

    private void sendBroadcastToBackgroundAudioPlayer() {
        if (isServiceRunning(NotificationBgService.class)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("stopservice"));
        }
    }

    /**
     * finishing is set before finish() so the onPause that follows skips saving the position and
     * unregistering a second time.
     */
    public void finishPlayer() {
        try {
            finishing = true;
            unregisterNoisyReceiver();
            playerView.stopPlayback();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HD flag is saved as "previousVideo". initViews reads it back into previousVideoHd
     * on the next launch, where onPlaybackError uses it.
     */
    private void startFloatingVideo() {
        // Writes false as well as true, so an HD flag left by an earlier video is cleared.
        if (is1080p) {
            preferences.edit().putBoolean("previousVideo", true).apply();
        } else {
            preferences.edit().putBoolean("previousVideo", false).apply();
        }
        // The position is read before finishPlayer stops playback; FloatingVideo receives it as
        // "Duration".
        savedPosition = playerView.getCurrentPosition();
        floatingIntent.putExtra("audioPath", currentPath);
        floatingIntent.putExtra("Width", videoWidth);
        floatingIntent.putExtra("Height", videoHeight);
        floatingIntent.putExtra("Duration", savedPosition);
        floatingIntent.putExtra("is1080p", is1080p);
        startService(floatingIntent);
        finishPlayer();
    }

    /**
     * Hides the status and navigation bars on the player view in immersive mode. The decor view
     * gets the sticky variant, so the bars come back only briefly on a swipe.
     */
    private void enterFullscreen() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Compares class names against ActivityManager's running-service list. Integer.MAX_VALUE puts
     * no limit on how many entries are returned. A missing ActivityManager counts as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Source precedence is "AudioPath", then "path", then "FloatVidPath", then the data URI of a
     * VIEW intent. Only the first extra found decides the source.
     */
    private void initPlayback() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, filter);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Cleared so a later onPause saves and pauses again.
            finishing = false;
            String audioPath = getIntent().getStringExtra("AudioPath");
            String path = getIntent().getStringExtra("path");
            String floatVidPath = getIntent().getStringExtra("FloatVidPath");
            Log.d("AudioPath",audioPath+"");
            Log.d("path",path+"");
            Log.d("FloatVidPath",floatVidPath+"");
            // The list index is looked up by matching "path" entries against audioPath (or
            // floatVidPath when that is given), and only if no index is known yet.
            if (currentIndex == null) {
                try {
                    if (MainActivity.videoList != null) {
                        for (int i = 0; i < MainActivity.videoList.size(); i++) {
                            if (MainActivity.videoList.get(i).get("path").equals(audioPath != null ? audioPath : floatVidPath)) {
                                currentIndex = i;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (audioPath != null) {
                // A return from the background service: its "duration" extra becomes
                // savedPosition, which onPlaybackStarted seeks to.
                savedPosition = getIntent().getIntExtra("duration", 0);
                currentPath = audioPath;
            } else if (path != null) {
                // Launched from the list: the "position" extra replaces any index found above, and
                // the prev/next buttons are set up for it.
                currentIndex = getIntent().getIntExtra("position", 0);
                currentPath = path;
                updateNavigationButtons();
            } else if (floatVidPath != null) {
                currentPath = floatVidPath;
            } else {
                launchedFromView = true;
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    videoUri = getIntent().getData();
                    // Below KitKat the path comes from a loader query on the URI's data column;
                    // newer systems use UriPathResolver.getPath.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        currentPath = UriPathResolver.getDataColumnViaLoader(this, videoUri);
                    } else {
                        currentPath = UriPathResolver.getPath(this, videoUri);
                    }
                }
                // If the URI cannot be resolved to a file path, the link itself is played.
                if (currentPath == null) {
                    currentPath = videoUri.toString();
                }
            }
            // If nothing is stored yet (0), the current time is written and read back, so the
            // field matches the saved value.
            fullScreenAdTime = preferences.getLong("adDelayFullScreen", 0);
            if (fullScreenAdTime == 0) {
                preferences.edit().putLong("adDelayFullScreen", System.currentTimeMillis()).apply();
                fullScreenAdTime = preferences.getLong("adDelayFullScreen", 0);
            }
            pausedAdTime = preferences.getLong("adDelayOnPaused", 0);
            if (pausedAdTime == 0) {
                preferences.edit().putLong("adDelayOnPaused", System.currentTimeMillis()).apply();
                pausedAdTime = preferences.getLong("adDelayOnPaused", 0);
            }

            playerView.setCallback(this);
            playerView.setLoadingStyle(9);
            playerView.initControls();
            Log.d(TAG,"m21571m0: "+currentPath);
            // currentPath is a local file path, or a content link that has none.
            playerView.setSource(currentPath.startsWith("content:") ? Uri.parse(currentPath) : Uri.fromFile(new File(currentPath)));
            // The title is the last path segment: "/sdcard/Movies/clip.mp4" gives "clip.mp4".
            videoTitle = Uri.parse(currentPath).getLastPathSegment();
            metadataRetriever = new MediaMetadataRetriever();
            // Runs after currentPath is known, because detectHdVideo reads the frame from that
            // path.
            detectHdVideo();
        } catch (Exception e) {
            e.printStackTrace();
            showPlaybackErrorDialog();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the layout flags so the content does not move when the bars reappear. addFlags(0) adds
     * no window flag.
     */
    private void exitFullscreen() {

        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(0);
    }

    /**
     * Also gives up audio focus and drops every pending handler callback. If unregisterReceiver
     * throws because the receiver is not registered, the catch skips the two later steps.
     */
    private void unregisterNoisyReceiver() {
        try {
            unregisterReceiver(noisyReceiver);
            audioManager.abandonAudioFocus(this);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the three service intents. onPlaybackStarted, the handoffs and onDestroy all use
     * them, so this callback must come first.
     */
    @Override
    public void onPlayerCreated(PlayerVideoPlayer playerView) {
        dumNotificationIntent = new Intent(this, DumNotification.class);
        floatingIntent = new Intent(this, FloatingVideo.class);
        notificationIntent = new Intent(this, NotificationBgService.class);
    }

    /**
     * Reacts only to requests from the controls. Without overlay permission on API 23+, the
     * request waits for the dialog and onActivityResult; otherwise the handoff starts at once.
     */
    @Override
    public void onOverlayRequested(PlayerVideoPlayer playerView, boolean fromControls) {
        if (!fromControls) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                showOverlayPermissionDialog("Overlay permission needed", "Enable overlay permission to enjoy the float view feature", OVERLAY_PERMISSION_REQUEST);
                return;
            }
        }
        startFloatingVideo();
    }

    /**
     * Decodes one frame from currentPath and tests its pixel width: 1920 gives true and 1280 gives
     * false. If the source cannot be read or no frame comes back, the exception is caught and
     * is1080p keeps its old value.
     */
    public void detectHdVideo() {
        try {
            metadataRetriever.setDataSource(currentPath);
            Bitmap bmp = metadataRetriever.getFrameAtTime();
            float width = bmp.getWidth();
            is1080p = width > 1800;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(PlayerVideoPlayer playerView, float width, float height, float displayWidth, float displayHeight, float screenWidth) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (displayWidth > displayHeight) {
            // landscape
        } else if (displayWidth < displayHeight) {
            // portrait
        } else {
            // square
        }
    }

    /**
     * Stops and resets the player before loading the entry at currentIndex, then starts it from 0.
     * The entry is always opened as a file path, unlike initPlayback, which also accepts content
     * links.
     */
    public void playCurrentVideo() {
        try {
            if (MainActivity.videoList != null) {
                playerView.stopPlayback();
                playerView.resetPlayer();
                currentPath = MainActivity.videoList.get(currentIndex).get("path");
                Log.d(TAG,"mo13771c0: "+currentPath);
                playerView.setSource(Uri.fromFile(new File(currentPath)));
                videoTitle = Uri.parse(currentPath).getLastPathSegment();
                playerView.setVideoTitle(videoTitle);
                playerView.seekTo(0);
                playerView.play();
                detectHdVideo();
                updateNavigationButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFullscreenChanged(PlayerVideoPlayer playerView, boolean controlsVisible) {
        // Visible controls bring the system bars back; hidden controls hide them again.
        if (controlsVisible) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onFrameCaptured(boolean success, Bitmap bitmap) {
    }

    /**
     * No advance happens while looping. An empty or null list, or a video that is not in it,
     * leaves the player. Past the last item, the player goes back and the index is clamped to the
     * last entry.
     */
    @Override
    public void onVideoCompleted(PlayerVideoPlayer playerView) {
        try {
            if (this.playerView.loopEnabled) {
                return;
            }
            if (MainActivity.videoList == null || MainActivity.videoList.size() == 0 || currentIndex == null) {
                onBackPressed();
                return;
            }
            // Example: with 3 videos at index 2, the index becomes 3, which is past count 2, so
            // the player goes back and the index is set to 2.
            currentIndex++;
            int count = MainActivity.videoList.size() - 1;
            if (currentIndex <= count) {
                playCurrentVideo();
            } else {
                onBackPressed();
                currentIndex = count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onControlsVisibilityChanged(PlayerVideoPlayer playerView, boolean visible) {
        // Cancels the earlier hide timer (and any other pending callback) so the 2000 ms countdown
        // restarts each time the controls appear.
        handler.removeCallbacksAndMessages(null);
        if (visible) {
            zoomButton.setVisibility(View.VISIBLE);
            handler.postDelayed(hideZoomRunnable, 2000);
        } else {
            zoomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onControlsLockChanged(PlayerVideoPlayer playerView, boolean locked) {
    }

    /**
     * Only for requests from the controls, and only while notifications are enabled; otherwise a
     * dialog points to the app's settings.
     */
    @Override
    public void onNotificationToggled(PlayerVideoPlayer playerView, boolean fromControls) {
        if (!fromControls) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainActivity.this);
        if (!notificationManager.areNotificationsEnabled()) {
            showNotificationDialog("Unblock notifications", "Please unblock notifications to enjoy this feature");
            return;
        }
        // The position is captured before playback stops, so the service can continue from the
        // same spot.
        savedPosition = playerView.getCurrentPosition();
        this.playerView.stopPlayback();
        notificationIntent.setAction("action.startforeground");
        notificationIntent.putExtra("audioPath", currentPath);
        notificationIntent.putExtra("Duration", savedPosition);
        startService(notificationIntent);
        finishPlayer();
    }

    @Override
    public void onSeekStarted(PlayerVideoPlayer playerView) {
    }

    @Override
    public void onMuteChanged(PlayerVideoPlayer playerView, boolean mute) {
    }

    /**
     * Restores a carried position once: a savedPosition of 42000 is sought to and then reset to 0,
     * so a later restart begins normally. Each start also sends the "action.mainstartforeground"
     * action to DumNotification.
     */
    @Override
    public void onPlaybackStarted(PlayerVideoPlayer playerView) {
        handler.postDelayed(zoomHideNoOpRunnable, 50);
        if (savedPosition != 0) {
            playerView.seekTo(savedPosition);
            savedPosition = 0;
        }
        playerView.setVideoTitle(videoTitle);
        dumNotificationIntent.setAction("action.mainstartforeground");
        startService(dumNotificationIntent);
    }

    @Override
    public void onPlaybackError(PlayerVideoPlayer playerView, Exception e) {
        // Branch order: a running floating service with HD video (now or last time) is stopped
        // with a retry toast; then HD alone closes with a toast; anything else shows the error
        // dialog.
        ++errorCount;
        if (errorCount == 1) {
            if (isServiceRunning(FloatingVideo.class) && (is1080p || previousVideoHd)) {
                stopService(floatingIntent);
                Toast.makeText(this, "Try again !!", Toast.LENGTH_SHORT).show();
                finishPlayer();
            } else if (is1080p) {
                Toast.makeText(this, "Your device won't support HD videos !!", Toast.LENGTH_SHORT).show();
                finishPlayer();
            } else {
                if (launchedFromView) {
                    // Clears the defaults chosen for this package's activities, so the system asks
                    // again which app should open such links.
                    this.getPackageManager().clearPackagePreferredActivities(this.getPackageName());
                }
                showPlaybackErrorDialog();
            }
        }
    }

    @Override
    public void onPlayerReleased(PlayerVideoPlayer playerView) {
    }

    @Override
    public void onPreviousClicked(PlayerVideoPlayer playerView) {
        try {
            if (MainActivity.videoList == null || MainActivity.videoList.size() == 0) {
                return;
            }
            // At index 0 the decrement gives -1, which is reset to 0 without playing, so pressing
            // again at the first video does nothing.
            currentIndex--;
            if (currentIndex >= 0) {
                playCurrentVideo();
            } else {
                currentIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextClicked(PlayerVideoPlayer playerView) {
        try {
            // Same stepping as onVideoCompleted, except that looping is not checked and a null
            // index is not tested first.
            if (MainActivity.videoList == null || MainActivity.videoList.size() == 0) {
                onBackPressed();
                return;
            }
            currentIndex++;
            int count = MainActivity.videoList.size() - 1;
            if (currentIndex <= count) {
                playCurrentVideo();
            } else {
                onBackPressed();
                currentIndex = count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRotateClicked(boolean landscape) {
        // The argument is the current layout, so the method toggles: landscape switches to
        // portrait and the other way round, updating both the player flag and the requested
        // orientation.
        if (landscape) {
            playerView.landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playerView.setPortraitLayout(true);
        } else {
            playerView.landscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            playerView.setPortraitLayout(false);
        }
    }

    /**
     * Also registers the noisy receiver and asks for audio focus. Only a missing resource is
     * caught here; any other failure reaches onCreate's catch.
     */
    public void initViews() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, filter);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            finishing = false;
            playerView = findViewById(R.id.player);
            zoomButton = findViewById(R.id.zoom_btn);
            flashPanel = findViewById(R.id.pnlFlash);
            playerView.getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Loaded here because onPlaybackError compares it with the current video's HD flag.
            previousVideoHd = preferences.getBoolean("previousVideo", false);
            playerView.attachWindow(getWindow());
            zoomHideNoOpRunnable = new NoOpRunnable();
            hideZoomRunnable = new HideZoomRunnable();
            bindListeners();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public void updateNavigationButtons() {
        try {
            if (MainActivity.videoList != null) {
                // At index 0 "previous" is disabled and at the last index "next" is; a one-item
                // list disables both.
                if (currentIndex == 0) {
                    playerView.disablePreviousButton();
                }
                if (currentIndex == MainActivity.videoList.size() - 1) {
                    playerView.disableNextButton();
                }
                playerView.showNavigationButtons(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled. The floating handoff starts only if the permission
        // is now granted; any other request code passes straight to super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == OVERLAY_PERMISSION_REQUEST) {
                if (Settings.canDrawOverlays(this)) {
                    startFloatingVideo();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain restores full volume and resumes playback only if focus loss paused it and the user
        // did not. Loss and transient loss pause and mark for resume. A duckable loss lowers the
        // volume to 0.1 and does not pause.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (playerView != null) {
                    if (playerView.isPrepared()) {
                        playerView.setVolume(1.0f, 1.0f);
                        if (!playerView.isPlaying()) {
                            // Resume playback
                            if (resumeAfterFocus && !pausedByUser) {
                                playerView.play();
                                resumeAfterFocus = false;
                            }
                        }
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (playerView.isPlaying()) {
                        playerView.pause();
                        resumeAfterFocus = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (playerView.isPlaying()) {
                    playerView.pause();
                    resumeAfterFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (playerView.isPlaying()) {
                    playerView.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // The retriever exists only after initPlayback. The "action.mainstopforeground" action
            // pairs with the start action sent in onPlaybackStarted.
            if (metadataRetriever != null) {
                metadataRetriever.release();
            }
            dumNotificationIntent.setAction("action.mainstopforeground");
            startService(dumNotificationIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onPause() {
            // Skipped while finishing. Otherwise the position is saved for onPlaybackStarted, and
            // the receiver and audio focus are released.
            if (!finishing) {
                savedPosition = playerView.getCurrentPosition();
                playerView.pause();
                unregisterNoisyReceiver();
                System.currentTimeMillis();
            }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers the receiver and asks for focus again after onPause released them, and clears
        // finishing so the next onPause saves again.
        super.onResume();
        try {
            playerView.onHostResume();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, filter);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            finishing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (the request was cancelled) is handled like a denial.
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                initPlayback();
            } else {
                // While the system still allows a rationale, a dialog offers to ask again; once
                // the user has refused for good, only a toast pointing to settings remains.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Storage permission");
                    alertDialogBuilder.setMessage("This permission is needed to play videos");
                    alertDialogBuilder.setPositiveButton("Grant", new PermissionRetryListener());
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(getBaseContext(), "Permission not granted. Kindly grant permission from settings.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Empty body. onPlaybackStarted posts it 50 ms after each start, so it occupies only a slot in
     * the handler queue.
     */
    class NoOpRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Posted 2000 ms after the controls appear, and cancelled if they change again first.
     */
    class HideZoomRunnable implements Runnable {
        @Override
        public void run() {
            zoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses on ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to
     * move to the speaker, for example when headphones are unplugged.
     */
    class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    if (playerView.isPlaying()) {
                        playerView.pause();
                    }
                }
            }
        }
    }

    /**
     * Opens overlay settings for this package only; the result returns to onActivityResult with
     * OVERLAY_PERMISSION_REQUEST.
     */
    class OverlayPermissionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivityForResult(new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    OVERLAY_PERMISSION_REQUEST);
        }
    }

    /**
     * Only closes the dialog; the overlay request is dropped.
     */
    class OverlayCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Opens this app's system details screen, where notifications can be turned on.
     */
    class NotificationSettingsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        }
    }

    class NotificationCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Asks for both storage permissions again, and the answer returns to
     * onRequestPermissionsResult.
     */
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    storagePermissions,
                    STORAGE_PERMISSION_REQUEST
            );
        }
    }

    /**
     * Finishing here releases the receiver and stops playback before the activity closes.
     */
    class ErrorExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishPlayer();
        }
    }

    /**
     * Hides the button and turns zoom off on the player, with a toast to confirm.
     */
    class ZoomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity.this.zoomButton.setVisibility(View.GONE);
            MainActivity.this.playerView.setZoomEnabled(false);
            Toast.makeText(MainActivity.this, "Zooming finished", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toolbar's back arrow behaves exactly like the system back button.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity.this.onBackPressed();
        }
    }
}
