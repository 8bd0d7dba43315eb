/*
 * Shows the videos of one media-store folder, named by the "name" extra, as a list or a two-column
 * grid, with live search, a sort sheet, multi-select share and delete, and a per-video sheet for
 * favorites, rename, delete, details and share. Loading starts in onResume, which calls
 * checkStoragePermission and then scheduleRefresh; 500 ms later LoadVideosTask fills the static
 * videoList, reloads favorites and recents from their databases, and onPostExecute builds a
 * VideoListAdapter. The adapter keeps no list of its own: it reads the activity's filteredVideos,
 * which is the same object as pathList until a search replaces it, and every listener position
 * indexes filteredVideos. Selection runs through an action mode whose exit either clears the
 * selection or, after a confirmed delete, runs a timed progress dialog that then removes the
 * items. Tapping a row hands pathList to MainActivity as the playlist.
 */
package com.Zallelin.INSVideoPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.adclass.AdConfigNative;
import com.Zallelin.INSVideoPlayer.util.ActivityTransitions;
import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.Zallelin.INSVideoPlayer.util.FavoriteDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.FavoriteItem;
import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.helpers.AppFlags;
import app.helpers.FormatUtils;

/**
 * Many handlers here catch Exception and only print it, so a failing step stops at that point
 * while the activity keeps running.
 */
public class VideoGridActivity extends AppCompatActivity {
    /**
     * The menu given to onCreateOptionsMenu; onOptionsItemSelected swaps the icon of its item 0
     * when the layout is toggled, so it is null until the menu has been created.
     */
    Menu optionsMenu;
    /**
     * Created anew by each setupGridAdapter call after a load; it stays null until the first load
     * finishes, which is why the search listener checks it before filtering.
     */
    VideoListAdapter videoAdapter;
    /**
     * Menu of the selection action mode, set in onCreateActionMode. hideDeleteMenuItem and
     * showDeleteMenuItem read it, so they must run only after an action mode has been created.
     */
    public Menu actionMenu;
    /**
     * Decides what ending the action mode does: true discards the selection, false hands it to
     * showDeleteProgress. ConfirmDeleteClickListener sets it to false just before finishing the
     * mode, and deleteSelectedVideos sets it back to true once the items are removed.
     */
    public boolean clearSelectionOnExit=true;
    /**
     * Static list of the folder's videos from the latest load. onPreExecute replaces it with a new
     * empty list and doInBackground appends to that new list, so a list handed out earlier to the
     * adapter or the player is not filled again by the load itself.
     */
    public static ArrayList<HashMap<String, String>> videoList = new ArrayList();
    private RecyclerView recyclerView;
    public Toolbar toolbar;
    public ActionMode actionMode;
    MaterialProgressBar loadingBar;
    /**
     * Set when a row starts the player and cleared in onResume, so a second tap before the player
     * screen opens does not start it twice.
     */
    public boolean isOpeningVideo = false;
    /**
     * The rows the adapter shows; every position passed to the row listeners and to
     * toggleSelection indexes this list. It is the same object as pathList until a non-empty
     * search replaces it with a subset.
     */
    public ArrayList<HashMap<String, String>> filteredVideos = new ArrayList();
    LinearLayout permissionLayout;
    public Activity hostActivity;
    RelativeLayout allowButton;

    /**
     * Working sort column and direction. They start from the stored values, change as radio
     * buttons are checked in the sort sheet, and are written to storage only by
     * SortOkClickListener; SortCancelClickListener reloads the stored values.
     */
    public String sortArrangement = PreferenceManager.getSortOrder();
    public String sortCriteria = PreferenceManager.getSortType();
    private ProgressDialog progressDialog;
    /**
     * Maps of the currently selected rows, compared with HashMap equality by contains and remove.
     * The adapter constructor assigns this field the list it is given, which setupGridAdapter
     * passes as this same list.
     */
    public ArrayList<HashMap<String, String>> selectedVideos = new ArrayList<>();
    /**
     * Status bar color read when the action mode is created, just before the bar is turned black.
     */
    public int savedStatusBarColor;
    private Runnable deleteProgressRunnable;
    private MenuItem deleteMenuItem;

    /**
     * Bucket name from the intent extra "name"; used as the toolbar title and as the query
     * argument that limits LoadVideosTask to one folder.
     */
    public String folderName = "";
    /**
     * Database helpers for favorites and recents, created in onCreate before any load or listener
     * uses them.
     */
    FavoriteDatabaseHelper favoritesDb;
    RecentDatabaseHelper recentDb;
    /**
     * In-memory copies of favorites and recents rebuilt by LoadVideosTask; click handlers match
     * row paths against them to find the database ids to delete or update.
     */
    ArrayList<FavoriteItem> favoriteVideos = new ArrayList<>();
    ArrayList<RecentItem> recentVideos = new ArrayList<>();
    ArrayList<String> recentPaths = new ArrayList<>();
    /**
     * Paths of favoriteVideos, rebuilt by showItemOptions each time the sheet opens to decide
     * between offering add or remove.
     */
    ArrayList<String> favoritePaths = new ArrayList<>();
    /**
     * The full unfiltered list of the current load. The filter searches it, a row tap sends it to
     * the player, and single-row delete removes from it; the adapter constructor points it at
     * videoList.
     */
    public ArrayList<HashMap<String, String>> pathList;
    /**
     * A single callback instance, reused for every action mode this activity starts.
     */
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback();

    /**
     * Posted by showAdThenContinue; after three seconds it closes the ad progress dialog, the same
     * way AdDismissRunnable does.
     */
    class AdDelayDismissRunnable implements Runnable {
        @Override
        public void run() { VideoGridActivity.this.dismissAdDialogDelayed();
        }
    }

    /**
     * Cancel in the sort sheet: closes it and reloads the stored sort values, so radio changes
     * made while it was open are dropped and no reload is scheduled.
     */
    class SortCancelClickListener implements View.OnClickListener
    {
        final BottomSheetDialog sheet;

        SortCancelClickListener(BottomSheetDialog sheet)
        {
            this.sheet = sheet;
        }

        @Override
        public void onClick(View view)
        {
            this.sheet.dismiss();
            sortCriteria = PreferenceManager.getSortType();
            sortArrangement = PreferenceManager.getSortOrder();
        }
    }

    /**
     * OK in the sort sheet: stores the working column and direction, then schedules a reload that
     * reads them back through PreferenceManager.
     */
    class SortOkClickListener implements View.OnClickListener
    {
        final BottomSheetDialog sheet;

        SortOkClickListener(BottomSheetDialog sheet)
        {
            this.sheet = sheet;
        }

        @Override
        public void onClick(View view)
        {
            this.sheet.dismiss();
            PreferenceManager.saveSortType(sortCriteria);
            PreferenceManager.saveSortOrder(sortArrangement);
            // LoadVideosTask reads the stored values, not these fields, so saving has to happen
            // before this reload starts.
            scheduleRefresh();
        }
    }

    /**
     * Drives the selection action mode that a long press starts: it keeps the mode and its menu in
     * the activity, darkens the status bar while active, and on exit either clears the selection
     * or starts the delayed delete.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            VideoGridActivity.this.actionMode = actionMode;
            actionMode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            VideoGridActivity.this.actionMenu = menu;
            // getStatusBarColor and setStatusBarColor exist only from Lollipop on, so older
            // versions keep just the inflated menu.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
            VideoGridActivity.this.savedStatusBarColor = VideoGridActivity.this.getWindow().getStatusBarColor();
            VideoGridActivity.this.getWindow().setStatusBarColor(Color.BLACK);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Keeps the field pointing at the mode the framework prepares; nothing in the menu
            // changes here.
            VideoGridActivity.this.actionMode = actionMode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            try {
                int itemId = menuItem.getItemId();
                // Only delete and share are handled here; any other item returns false so the
                // framework may handle it.
                if (itemId != R.id.action_delete) {
                    if (itemId != R.id.action_share) {
                        return false;
                    }
                    // Share sends only the first selected video, even when several are selected;
                    // the text carries the app name and its store page address built from the
                    // package name.
                    File file = new File(String.valueOf(VideoGridActivity.this.selectedVideos.get(0).get("path")));
                    // FileProvider needs an authority registered as package name plus ".provider";
                    // the content uri lets the receiving app read the file through the read grant
                    // added below.
                    Uri videoUri = FileProvider.getUriForFile(VideoGridActivity.this.getApplicationContext(), VideoGridActivity.this.getPackageName() + ".provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, VideoGridActivity.this.getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + VideoGridActivity.this.getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    intent.setType("video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    VideoGridActivity.this.startActivity(Intent.createChooser(intent, "Share images..."));
                    // Keeps the flag true so ending the mode after sharing clears the selection
                    // rather than starting a delete.
                    VideoGridActivity.this.clearSelectionOnExit = true;
                    VideoGridActivity.this.actionMode.finish();
                    return true;
                }
                // Delete asks first; the mode stays open until the dialog's delete button finishes
                // it, and cancel leaves the selection as it is.
                final Dialog dialog = new Dialog(VideoGridActivity.this);
                dialog.setContentView(R.layout.delete_dialog);
                dialog.setCancelable(true);
                ((LinearLayout) dialog.findViewById(R.id.delele_button)).setOnClickListener(new ConfirmDeleteClickListener(dialog));
                ((LinearLayout) dialog.findViewById(R.id.cancle_button)).setOnClickListener(new CancelDeleteClickListener(this, dialog));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            try {
                // Turns the status bar back to the primary color used outside the mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    VideoGridActivity.this.savedStatusBarColor = VideoGridActivity.this.getWindow().getStatusBarColor();
                    VideoGridActivity.this.getWindow().setStatusBarColor(VideoGridActivity.this.getResources().getColor(R.color.colorPrimary));
                }
                VideoGridActivity.this.toolbar.setVisibility(View.VISIBLE);
                VideoGridActivity.this.actionMode = null;
                // On the normal exit path, such as back, share or the last item being deselected,
                // the selection is emptied and rows are redrawn without overlays.
                if (VideoGridActivity.this.clearSelectionOnExit) {
                    VideoGridActivity.this.isSelectionMode = false;
                    VideoGridActivity.this.selectedVideos = new ArrayList<>();
                    if (VideoGridActivity.this.videoAdapter != null) {
                        VideoGridActivity.this.videoAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Deletion was confirmed: remove the selected items after the progress dialog
                VideoGridActivity.this.showDeleteProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Closes the delete confirmation only; the action mode and the selection stay, so
         * selecting can continue.
         */
        class CancelDeleteClickListener implements View.OnClickListener
        {
            final Dialog dialog;

            CancelDeleteClickListener(ActionModeCallback callback, Dialog dialog)
            {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view)
            {
                try
                {
                    this.dialog.dismiss();
                    return;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    return;
                }
            }
        }

        /**
         * Delete button of the multi-select confirmation dialog.
         */
        class ConfirmDeleteClickListener implements View.OnClickListener
        {
            final Dialog dialog;

            ConfirmDeleteClickListener(Dialog dialog)
            {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view)
            {
                // Each selected path that still exists on disk is scanned; DeleteScanListener then
                // removes its favorites, recents and media-store entry when that scan completes,
                // independently of the progress dialog shown later.
                int i = 0;
                while (i < VideoGridActivity.this.selectedVideos.size())
                {
                    try
                    {
                        // Entries whose file is already gone get no scan, so their favorites and
                        // recents are not touched by this path.
                        if (new File(String.valueOf(VideoGridActivity.this.selectedVideos.get(i).get("path"))).exists())
                        {
                            try
                            {
                                MediaScannerConnection.scanFile(VideoGridActivity.this.getApplicationContext(), new String[] { String.valueOf(VideoGridActivity.this.selectedVideos.get(i).get("path")) }, null, new DeleteScanListener());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        i++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // An exception ends the handler early: the dialog stays open and the flag
                        // below keeps its value.
                        return;
                    }
                }
                // Must be set before finish, because finish leads to onDestroyActionMode, which
                // reads this flag to choose the delete progress over discarding the selection.
                VideoGridActivity.this.clearSelectionOnExit = false;
                this.dialog.dismiss();
                VideoGridActivity.this.actionMode.finish();

                // Then runs the random ad dialog step, which does nothing without a network.
                VideoGridActivity.this.showAdThenContinue();
            }
            /**
             * Called once per scanned path with that file's media-store uri.
             */
            class DeleteScanListener implements MediaScannerConnection.OnScanCompletedListener
            {

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    Log.d("ooooo", "" + path);
                    // Matching favorites and recents are deleted from their databases by id; the
                    // in-memory lists are not changed here.
                    for (int i = 0; i < VideoGridActivity.this.favoriteVideos.size(); i++)
                    {
                        if (VideoGridActivity.this.favoriteVideos.get(i).getFavoritePath().equals(path))
                        {
                            VideoGridActivity.this.favoritesDb.deleteFavorite(VideoGridActivity.this.favoriteVideos.get(i).getFavoriteId());
                        }
                    }
                    for (int j = 0; j < VideoGridActivity.this.recentVideos.size(); j++)
                    {
                        if (VideoGridActivity.this.recentVideos.get(j).getRecentPath().equals(path))
                        {
                            VideoGridActivity.this.recentDb.deleteRecent(VideoGridActivity.this.recentVideos.get(j).getRecentId());
                        }
                    }
                    // Removes the scanned entry from the media store
                    VideoGridActivity.this.getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        }
    }

    /**
     * Posted by showAdThenContinue to close the ad progress dialog after three seconds.
     */
    class AdDismissRunnable implements Runnable {
        @Override
        public void run() {
            VideoGridActivity.this.dismissAdDialog();
        }
    }


    /**
     * True while rows are in multi-select: taps toggle selection instead of opening the player,
     * and rows hide their play icon. Set by the long-press listeners and cleared when the
     * selection is discarded or deleted.
     */
    public boolean isSelectionMode = false;
    /**
     * Adds or removes the video at position in filteredVideos (the row shown there), then retitles
     * the action mode as "1 item" or "n  items". At zero selected the mode is finished, which
     * clears the selection through onDestroyActionMode while clearSelectionOnExit is true.
     * Nothing happens without an active action mode.
     */
    public void toggleSelection(int position) {
        try {
            if (this.actionMode != null) {
                // The action mode bar takes the toolbar's place while items are selected;
                // onDestroyActionMode makes the toolbar visible again.
                this.toolbar.setVisibility(View.GONE);
                // contains and remove use HashMap equality, so two rows with identical contents
                // count as one selection.
                if (this.selectedVideos.contains(filteredVideos.get(position))) {
                    this.selectedVideos.remove(filteredVideos.get(position));
                } else {
                    this.selectedVideos.add(filteredVideos.get(position));
                }
                if (this.selectedVideos.size() > 1) {
                    this.actionMode.setTitle(this.selectedVideos.size() + "  items");
                } else if (this.selectedVideos.size() == 1) {
                    this.actionMode.setTitle(this.selectedVideos.size() + "  item");
                } else if (this.selectedVideos.size() == 0) {
                    this.actionMode.finish();
                }
                // Points pathList back at the shared full list after every toggle.
                this.pathList = videoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reload path here goes through the same delayed LoadVideosTask.
     */
    private void refreshVideos() {
        scheduleRefresh();
    }

    /**
     * Applies the saved night mode before inflating the layout so the views use the chosen theme,
     * then binds the toolbar and views. No list is loaded here; onResume does that through
     * checkStoragePermission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (PreferenceManager.Get().isNightMode()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            setContentView(R.layout.videos_grid);
            this.folderName = getIntent().getStringExtra("name");
            this.favoritesDb = new FavoriteDatabaseHelper(this);
            this.recentDb = new RecentDatabaseHelper(this);
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(this.toolbar);
            // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar
            // above.
            getSupportActionBar().setTitle(this.folderName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ll_ad_layout=findViewById(R.id.ll_ad_layout);

            this.permissionLayout = (LinearLayout) findViewById(R.id.permisson_allow);
            this.allowButton = (RelativeLayout) findViewById(R.id.allow_button);
            this.loadingBar = (MaterialProgressBar) findViewById(R.id.progress_button);
            this.recyclerView = (RecyclerView) findViewById(R.id.galleryGridView);
            if (isNetworkConnected()) {
                onNetworkReady();
                onLoadReady();
                onPermissionGranted();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the ad request is made even if view setup throws.
        InitAd();
    }

    LinearLayout ll_ad_layout;
    NativeAdLayout nativeAdLayout;
    FrameLayout adFrame;
    RelativeLayout adLayout;
    /**
     * Hands the ad container found in onCreate to AdConfigNative with the small native size.
     */
    private void InitAd() {
        new AdConfigNative().ShowNativeAd(this, ll_ad_layout, AdConfigNative.AD_SIZE.NATIVE_SMALL);
    }


    /**
     * Removes each selected map from the shared videoList and from the list shown under a search by
     * HashMap equality, so a map with equal contents is removed, one occurrence per selected entry.
     * It is reached only after the delete progress ends, and it resets selection state and the
     * exit flag to their defaults.
     */
    public void deleteSelectedVideos() {

        for(int i=0; i < selectedVideos.size(); i++) {
            try {
                videoList.remove(selectedVideos.get(i));
                filteredVideos.remove(selectedVideos.get(i));
                pathList = videoList;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        isSelectionMode = false;
        selectedVideos = new ArrayList<>();
        videoAdapter.notifyDataSetChanged();
        clearSelectionOnExit = true;

    }
    /**
     * Drives the delete progress dialog on the main handler: one step every 500 ms up to the
     * number of selected items, then it closes the dialog and removes the items. Example: three
     * selected items give steps at 0, 500 and 1000 ms, and at 1500 ms the progress equals the max,
     * so the list updates about 1.5 s after confirming.
     */
    class DeleteProgressRunnable implements Runnable
    {
        final ProgressDialog progressDialog;

        DeleteProgressRunnable(ProgressDialog progressDialog)
        {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run()
        {
            if (this.progressDialog.getProgress() != this.progressDialog.getMax())
            {
                this.progressDialog.incrementProgressBy(1);
                // Reposts itself; the chain ends only when the progress reaches the max set in
                // showDeleteProgress.
                VideoGridActivity.this.handler.postDelayed(this, 500L);
            }
            else
            {
                VideoGridActivity.this.handler.removeCallbacks(this);
                this.progressDialog.dismiss();
                VideoGridActivity.this.deleteSelectedVideos();
            }
        }
    }
    /**
     * Used by the grid long press for rows outside emulated storage; actionMenu must already be
     * set by onCreateActionMode.
     */
    public void hideDeleteMenuItem()
    {
        this.deleteMenuItem = this.actionMenu.findItem(R.id.action_delete);
        this.deleteMenuItem.setVisible(false);
    }

    /**
     * Shows a non-cancelable horizontal progress whose max is the selection size and starts
     * DeleteProgressRunnable at once. The dialog is local, so dismissProgressDialog does not reach
     * it.
     */
    public void showDeleteProgress()
    {
        try
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMax(this.selectedVideos.size());
            progressDialog.setMessage("Deleting...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
            this.deleteProgressRunnable = new DeleteProgressRunnable(progressDialog);
            this.handler.postDelayed(this.deleteProgressRunnable, 0L);
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Counterpart of hideDeleteMenuItem for rows on emulated storage, with the same need for
     * actionMenu.
     */
    public void showDeleteMenuItem()
    {
        this.deleteMenuItem = this.actionMenu.findItem(R.id.action_delete);
        this.deleteMenuItem.setVisible(true);
    }

    /**
     * Closes the ad dialog that showAdThenContinue created; progressDialog is null until that
     * method has run once with a network.
     */
    public void dismissProgressDialog()
    {
        progressDialog.dismiss();
    }
    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    public void onNetworkReady() {
    }
    public void onPermissionGranted() {
    }
    public void onLoadReady() {
    }
    /**
     * Looks the ad container up on each call and hides it.
     */
    public void hideAdLayout(String msg) {

        adLayout =  findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);

    }

    /**
     * Created with the activity on the main thread, so runnables posted to it, such as
     * DeleteProgressRunnable, run on the main thread and may touch views.
     */
    public final Handler handler = new Handler();



    public void dismissAdDialog() {

        try {
            dismissProgressDialog();
        } catch (Exception e) {
            this.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    public void dismissAdDialogDelayed() {

        try{
            dismissProgressDialog();
        } catch (Exception e) {
            this.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Runs only with a network. The new dialog is stored in progressDialog even when the random
     * draw shows nothing, and both shown cases end through dismissProgressDialog.
     */
    public void showAdThenContinue() {
        if (isNetworkConnected()) {

            this.progressDialog = new ProgressDialog(VideoGridActivity.this);
            this.progressDialog.setMessage("Showing Ads ...");
            // Not cancelable, so back and outside taps do not close it; only its posted runnable
            // does.
            this.progressDialog.setCancelable(false);
            // Shows the dialog for three seconds in two out of three cases
            int choice = new Random().nextInt(3);
            if (choice == 1) {
                this.progressDialog.show();
                new Handler().postDelayed(new AdDismissRunnable(), 3000);
            } else if (choice == 2) {

                progressDialog.show();
                new Handler().postDelayed(new AdDelayDismissRunnable(), 3000);
            }
        }
    }
    /**
     * Called from every onResume, so each return to the screen reloads the list while write
     * permission is held. Without it the permission panel shows and Allow requests it with code
     * 100, answered in onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.permissionLayout.setVisibility(View.VISIBLE);
                this.allowButton.setOnClickListener(new StoragePermissionClickListener());
                return;
            }
            refreshVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses the layout from "idName" in the "change" preferences, 0 by default for a
     * single-column list and any other value for a two-column grid, then builds a new adapter on
     * videoList. The new adapter points pathList and filteredVideos back at videoList, so an
     * active search filter is dropped and row animations start over.
     */
    public void setupGridAdapter(int i) {
        try {
            if (videoList != null) {
                if (getSharedPreferences("change", Context.MODE_PRIVATE).getInt("idName", 0) == 0) {
                    this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                }
                this.recyclerView.setHasFixedSize(true);

                this.videoAdapter = new VideoListAdapter(this, videoList, this.selectedVideos);
                this.recyclerView.setAdapter(this.videoAdapter);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }




    /**
     * Allow button before any denial: asks for write storage permission with request code 100.
     */
    class StoragePermissionClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ActivityCompat.requestPermissions(VideoGridActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
    }
    /**
     * Allow button after a denial that still permits asking again; it makes the same request with
     * code 100.
     */
    class StoragePermissionRationaleListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ActivityCompat.requestPermissions(VideoGridActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
    }


    /**
     * Builds the sort sheet from the stored sort values. Listeners are attached after the initial
     * setChecked calls, so those calls leave the working fields alone. A stored column matching no
     * button leaves all three unchecked, and any direction other than ASC, compared ignoring case,
     * checks Descending.
     */
    public void showSortDialog()
    {
        final BottomSheetDialog sortSheet = new BottomSheetDialog(VideoGridActivity.this,R.style.SheetDialog);
        final RadioGroup radioGroupSort;
        sortSheet.setContentView(R.layout.dialog_change_sorting);
        sortSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroupSort =sortSheet.findViewById(R.id.sorting_dialog_radio_sorting);
        final RadioGroup radioGroupOrder = sortSheet.findViewById(R.id.sorting_dialog_radio_order);

        final  RadioButton radioButtonName = sortSheet.findViewById(R.id.sorting_dialog_radio_name);
        final RadioButton radioButtonDate;
        radioButtonDate = sortSheet.findViewById(R.id.sorting_dialog_radio_last_modified);
        final RadioButton radioButtonDateTaken = sortSheet.findViewById(R.id.sorting_dialog_radio_date_taken);

        final RadioButton radioButtonAscending = sortSheet.findViewById(R.id.sorting_dialog_radio_ascending);
        final RadioButton radioButtonDescending = sortSheet.findViewById(R.id.sorting_dialog_radio_descending);


        LinearLayout okButton = sortSheet.findViewById(R.id.ok_bone);
        LinearLayout cancelButton = sortSheet.findViewById(R.id.cancle_bone);
        // Reset from storage on each open, which also drops changes from a sheet that was closed
        // without OK or Cancel.
        sortCriteria = PreferenceManager.getSortType();
        sortArrangement = PreferenceManager.getSortOrder();
        if (sortCriteria.equalsIgnoreCase("bucket_display_name"))
        {
            radioButtonName.setChecked(true);
        }
        else if (sortCriteria.equalsIgnoreCase("date_modified"))
        {
            radioButtonDate.setChecked(true);
        }
        else if (sortCriteria.equalsIgnoreCase("datetaken"))
        {
            radioButtonDateTaken.setChecked(true);
        }
        if (sortArrangement.equalsIgnoreCase("ASC"))
        {
            radioButtonAscending.setChecked(true);
        }
        else
        {
            radioButtonDescending.setChecked(true);
        }
        radioGroupSort.setOnCheckedChangeListener(new SortFieldChangeListener());
        radioGroupOrder.setOnCheckedChangeListener(new SortOrderChangeListener());
        okButton.setOnClickListener(new SortOkClickListener(sortSheet));
        cancelButton.setOnClickListener(new SortCancelClickListener(sortSheet));

        sortSheet.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortSheet.show();


    }

    /**
     * Request code 101 comes from the app settings screen opened by onRequestPermissionsResult;
     * permission is checked again because the result code says nothing about it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.permissionLayout.setVisibility(View.GONE);
            refreshVideos();
        }


    }

    /**
     * Reports RESULT_OK to the caller, closes this screen and plays the exit transition from
     * ActivityTransitions.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
        ActivityTransitions.playExitAnimation(this);
    }

    /**
     * Also points the search view at this activity's searchable configuration and live filtering;
     * an exception while building the menu is logged and the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {


            this.optionsMenu = menu;
            getMenuInflater().inflate(R.menu.video_list_menu, menu);
            SharedPreferences sharedPreferences = getSharedPreferences("change", Context.MODE_PRIVATE);
            // AppFlags.gridShown is set from the saved layout here, so the toggle in
            // onOptionsItemSelected starts from the right state. Item 0 must stay the view-change
            // item.
            if (sharedPreferences.getInt("idName", 0) == 0) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.list));
                AppFlags.gridShown = false;

            } else {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.grid));
                AppFlags.gridShown = true;

            }
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchQueryListener());
            searchItem.setOnActionExpandListener(new SearchExpandListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Filters on each text change rather than on submit; returning false in both callbacks leaves
     * the SearchView's own handling in place.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener
    {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // There is no adapter before the first load finishes, so typing then changes nothing.
            if (null == videoAdapter) {
                return false;
            } else {
                videoAdapter.getFilter().filter(newText);
                return false;
            }

        }
        public boolean filterVideos(String text) {
            if (null == videoAdapter) {
                return false;
            } else {
                videoAdapter.getFilter().filter(text);
                return false;
            }
        }
        public boolean ignoreQuery(String query) {
            return false;
        }
    }

    /**
     * Keeps the toolbar in the primary color on both expand and collapse; returning true lets the
     * search view open and close.
     */
    class SearchExpandListener implements MenuItem.OnActionExpandListener
    {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item)
        {
            VideoGridActivity.this.toolbar.setBackgroundColor(VideoGridActivity.this.getResources().getColor(R.color.colorPrimary));
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item)
        {
            VideoGridActivity.this.toolbar.setBackgroundColor(VideoGridActivity.this.getResources().getColor(R.color.colorPrimary));
            return true;
        }
    }

    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
        this.isVisible = false;

    }
    /**
     * True from onStart until onPause, onStop or onDestroy sets it false.
     */
    private boolean isVisible = true;
    /**
     * Any id but android.R.id.home goes to the view-change and sort items; that id is handled as
     * back. The view-change item flips the "idName" preference and AppFlags.gridShown together,
     * rebuilds the adapter and swaps the icon of menu item 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
                if (itemId != R.id.itemViewChange) {
                    // The item with id refresh opens the sort sheet; nothing reloads until its OK
                    // button.
                    if (itemId == R.id.refresh) {
                        showSortDialog();
                    }
                } else if (AppFlags.gridShown) {
                    // The grid is showing. Writing 0 makes
                    // setupGridAdapter and every later bind use the list.
                    SharedPreferences.Editor edit = getSharedPreferences("change", Context.MODE_PRIVATE).edit();
                    edit.putInt("idName", 0);
                    edit.apply();
                    setupGridAdapter(1);
                    this.optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.list));
                    AppFlags.gridShown = false;
                } else {

                    SharedPreferences.Editor edit = getSharedPreferences("change", Context.MODE_PRIVATE).edit();
                    edit.putInt("idName", 1);
                    edit.apply();
                    setupGridAdapter(0);
                    this.optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.grid));
                    AppFlags.gridShown = true;
                }
        } else {
            onBackPressed();
        }
        // Every path, home included, also reaches the superclass, whose result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isVisible = false;
    }

    /**
     * Handles only code 100. Granted: hides the panel and reloads. Denied but still askable: Allow
     * asks again. Denied for good, or an empty result: opens this app's details in system
     * settings, whose return arrives in onActivityResult with code 101.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.permissionLayout.setVisibility(View.GONE);
            refreshVideos();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.allowButton.setOnClickListener(new StoragePermissionRationaleListener());
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Reloads through checkStoragePermission and resets the open guard, so a row can start the
     * player again after returning from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermission();
        this.isOpeningVideo = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isVisible = false;
    }

    /**
     * Loads one folder's videos from the media store off the main thread, then reloads favorites
     * and recents from their databases. onPreExecute and onPostExecute run on the main thread
     * around it.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        private LoadVideosTask() {
        }

        @Override
        public String doInBackground(String... params) {
                ContentResolver contentResolver = VideoGridActivity.this.getContentResolver();
                // Columns read per row: file path, modification time, size in bytes and duration.
                String[] projection = {"_data", "date_modified", "_size", "duration"};
                // Only videos whose bucket_display_name equals folderName are read. The ORDER BY
                // is built from the stored column and direction, for example "(date_modified)
                // DESC". Those values come from SortFieldChangeListener and
                // SortOrderChangeListener, so they must stay valid column names and "ASC" or
                // "DESC". Sort by name is stored as the folder name, the same on every row here, so
                // this list orders by the file name instead.
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[] { String.valueOf(VideoGridActivity.this.folderName) }, "(" + PreferenceManager.getSortType().replace("bucket_display_name", "_display_name") + ") " + PreferenceManager.getSortOrder());
                // params is the array passed by execute(new String[0]), so it is non-null and the
                // loop walks every row.
                while (params != null && cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                    try {
                        // Skips files of 20 KB or less and entries whose file is gone
                        if (Long.parseLong(size) > 20480 && new File(path).exists()) {
                            // Each kept row becomes a map that the adapter reads by "path" and
                            // "duration"; a size that is not a number throws, and only that row is
                            // skipped.
                            VideoGridActivity.videoList.add(MediaUtils.createVideoInfoWithDuration(null, path, dateModified, null, size,duration));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Favorites and recents are reloaded in the same background pass. Their short name
                // is the file name up to its first dot, so "/m/clip.v2.mp4" gives "clip"; a name
                // without a dot is kept whole.
                ArrayList<HashMap<String, String>> allFavorites = VideoGridActivity.this.favoritesDb.getAllFavorites();
                if (allFavorites.size() > 0) {
                    for (int i = 0; i < allFavorites.size(); i++) {
                        // The "NAME" column holds the stored path; FavoriteItem keeps it with the
                        // id and the short title.
                        String name = new File(allFavorites.get(i).get("NAME")).getName();
                        FavoriteItem favoriteItem = new FavoriteItem(allFavorites.get(i).get("ID"), allFavorites.get(i).get("NAME"), FormatUtils.formatTitle(name));
                        VideoGridActivity.this.favoriteVideos.add(favoriteItem);
                    }
                }
                ArrayList<HashMap<String, String>> allRecent = VideoGridActivity.this.recentDb.getAllRecent();
                // Recents are built in a new list that replaces the old one, so a reload neither
                // repeats them nor changes the list the main thread reads.
                ArrayList<RecentItem> recentItems = new ArrayList<>();
                if (allRecent.size() > 0) {
                    for (int i = 0; i < allRecent.size(); i++) {
                        String name = new File(allRecent.get(i).get("NAME")).getName();
                        RecentItem recentItem = new RecentItem(allRecent.get(i).get("ID"), allRecent.get(i).get("NAME"), FormatUtils.formatTitle(name));
                        recentItems.add(recentItem);
                    }
                }
                VideoGridActivity.this.recentVideos = recentItems;
                return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Back on the main thread: hides the spinner and rebuilds the adapter on the new
            // videoList.
            VideoGridActivity.this.loadingBar.setVisibility(View.GONE);
            VideoGridActivity.this.setupGridAdapter(0);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replacing the list here, on the main thread, keeps the adapter on the old list while
            // the new one fills, until onPostExecute swaps adapters.
            VideoGridActivity.this.loadingBar.setVisibility(View.VISIBLE);
            VideoGridActivity.videoList = new ArrayList<>();
        }
    }


    /**
     * Posts a reload 500 ms later on a Handler of the calling thread; the callers here run on the
     * main thread, so the AsyncTask is started from there as AsyncTask requires.
     */
    public void scheduleRefresh() {
        try {
            new Handler().postDelayed(new ReloadRunnable(), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears favorites on the main thread before the task appends new ones; a new LoadVideosTask
     * is made each time because an AsyncTask instance can be executed only once.
     */
    class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            VideoGridActivity.this.favoriteVideos.clear();
            new LoadVideosTask().execute(new String[0]);
        }
    }



    /**
     * Adapter over the activity's filteredVideos: it keeps no list of its own, so item count,
     * binding and every listener read the activity fields, and a filter result takes effect by
     * replacing that field. Each row holds both a list and a grid variant and shows one according
     * to the "idName" preference.
     */
    class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements Filterable {
        /**
         * Highest position that has slid in; only rows beyond it animate, so scrolling back up
         * does not replay the animation. Example: after rows 0 to 7 appear, row 3 coming back
         * stays still and row 8 slides in.
         */
        private int lastAnimatedPosition = -1;
        BottomSheetDialog optionsSheet;


        /**
         * The videos list becomes both pathList and filteredVideos, so a new adapter always starts
         * unfiltered.
         */
        public VideoListAdapter(Activity activity, ArrayList<HashMap<String, String>> videos, ArrayList<HashMap<String, String>> selected) {
            VideoGridActivity.this.hostActivity = activity;
            VideoGridActivity.this.pathList = videos;
            VideoGridActivity.this.filteredVideos = videos;
            VideoGridActivity.this.selectedVideos = selected;
        }


        private void animateItemIn(View view, int position) {
            if (position > this.lastAnimatedPosition) {
                view.startAnimation(AnimationUtils.loadAnimation(VideoGridActivity.this.getApplicationContext(), android.R.anim.slide_in_left));
                this.lastAnimatedPosition = position;
            }
        }

        /**
         * Returns a new filter per call; the filter holds no state of its own.
         */
        @Override
        public Filter getFilter() {
            return new VideoNameFilter();
        }


        /**
         * Holds the views of both row variants from videos_grid_row; binding fills both and hides
         * one.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            LinearLayout listSelectedOverlay;
            ImageView listThumbnail;
            TextView gridTitle;
            TextView listTitle;
            ImageView listMoreButton;
            TextView listDuration;
            TextView gridSrtBadge;
            ImageView listPlayIcon;
            ImageView gridThumbnail;
            RelativeLayout gridRow;
            LinearLayout gridSelectedOverlay;
            TextView gridDuration;
            TextView listSize;
            ImageView gridMoreButton;
            RelativeLayout viewPlace;
            RelativeLayout listRow;

            VideoViewHolder(VideoListAdapter videoListAdapter, View view) {
                super(view);
                gridSrtBadge = (TextView) view.findViewById(R.id.tvSrtGrid);
                listDuration = (TextView) view.findViewById(R.id.tvSrtList);

                listSize = (TextView) view.findViewById(R.id.tvVideoTime);
                listTitle = (TextView) view.findViewById(R.id.tvVideoTitle);

                listRow = (RelativeLayout) view.findViewById(R.id.rlMain);
                viewPlace = (RelativeLayout) view.findViewById(R.id.view_place);
                listSelectedOverlay = (LinearLayout) view.findViewById(R.id.selected_view);

                listThumbnail = (ImageView) view.findViewById(R.id.galleryImage);
                listPlayIcon = (ImageView) view.findViewById(R.id.video_icon);

                listMoreButton = (ImageView) view.findViewById(R.id.more);

                gridDuration = (TextView) view.findViewById(R.id.tvVideoTime1);
                gridTitle = (TextView) view.findViewById(R.id.tvVideoTitle1);
                gridRow = (RelativeLayout) view.findViewById(R.id.rlMainGrid);
                gridThumbnail = (ImageView) view.findViewById(R.id.galleryImage1);

                gridMoreButton = (ImageView) view.findViewById(R.id.more1);
                gridSelectedOverlay = (LinearLayout) view.findViewById(R.id.selected_view1);

            }
        }


        /**
         * Opens the options sheet for the row at position in filteredVideos. Both more buttons
         * pass the list variant's title view, which rename updates and details reads.
         */
        public void showItemOptions(int position, TextView videoListItemName) {

            optionsSheet = new BottomSheetDialog(VideoGridActivity.this,R.style.SheetDialog);
            optionsSheet.setContentView(R.layout.bottom_dialog);
            optionsSheet.setCancelable(true);
            optionsSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final LinearLayout deleteLayout = optionsSheet.findViewById(R.id.delete_folder);
            final LinearLayout renameLayout = optionsSheet.findViewById(R.id.rename_folder);
            final LinearLayout detailsLayout = optionsSheet.findViewById(R.id.Details_folder);
            final LinearLayout favoriteLayout = optionsSheet.findViewById(R.id.fav_folder);

            final ImageView favIcon = optionsSheet.findViewById(R.id.fav_image);
            final TextView favText = optionsSheet.findViewById(R.id.fav_text);

            final LinearLayout shareLayout = optionsSheet.findViewById(R.id.share_folder);
            final RelativeLayout dismissLayout = optionsSheet.findViewById(R.id.sorting_dialog_scrollview);

            dismissLayout.setOnClickListener(new DismissSheetClickListener());
            favoriteLayout.setVisibility(View.VISIBLE);

            // Offer removal when the video is already a favorite, otherwise offer adding it
            if (VideoGridActivity.this.favoriteVideos.size() > 0) {
                // Rebuilt from favoriteVideos on every open so it matches the last load.
                VideoGridActivity.this.favoritePaths.clear();
                for (int i = 0; i < VideoGridActivity.this.favoriteVideos.size(); i++) {
                    VideoGridActivity.this.favoritePaths.add(VideoGridActivity.this.favoriteVideos.get(i).getFavoritePath());
                }

                // The row's path decides the mode: found among favorites means remove, otherwise
                // add.
                if (VideoGridActivity.this.favoritePaths.contains(VideoGridActivity.this.filteredVideos.get(position).get("path"))) {

                    favIcon.setImageResource(R.drawable.ic_fav_sel);
                    favText.setText("Remove Favorite");

                    // Binds remove to the index of the matching entry in favoriteVideos; with
                    // duplicates the last match wins, since each setOnClickListener replaces the
                    // previous listener.
                    for (int i = 0; i < VideoGridActivity.this.favoriteVideos.size(); i++) {
                        if (VideoGridActivity.this.filteredVideos.get(position).get("path").equals(VideoGridActivity.this.favoriteVideos.get(i).getFavoritePath())) {

                            favoriteLayout.setOnClickListener(new RemoveFavoriteClickListener(i, favIcon, favText));
                        }
                    }
                } else {
                    favIcon.setImageResource(R.drawable.ic_fav_unsel);
                    favText.setText("Add Favorite");
                    favoriteLayout.setOnClickListener(new AddFavoriteListener(position, favIcon, favText));
                }

            } else {

                favIcon.setImageResource(R.drawable.ic_fav_unsel);
                favText.setText("Add Favorite");
                // Same action as AddFavoriteListener, used when no favorites are loaded.
                favoriteLayout.setOnClickListener(new AddFavoriteNoEntryListener(position, favIcon, favText));
            }

            renameLayout.setOnClickListener(new RenameVideoClickListener(position, videoListItemName));
            deleteLayout.setOnClickListener(new DeleteVideoClickListener(position));
            detailsLayout.setOnClickListener(new VideoInfoClickListener(position, videoListItemName));
            shareLayout.setOnClickListener(new ShareVideoClickListener(position));

            optionsSheet.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            optionsSheet.show();
        }



        /**
         * position here is the index into favoriteVideos chosen by showItemOptions, not a row
         * position. The entry is deleted by id and the scheduled reload rebuilds the in-memory
         * lists.
         */
        class RemoveFavoriteClickListener implements View.OnClickListener
        {
            final int position;
            final ImageView icon;
            final TextView text;

            RemoveFavoriteClickListener(int position, ImageView icon, TextView text)
            {
                this.position = position;
                this.icon = icon;
                this.text = text;
            }

            @Override
            public void onClick(View view)
            {
                VideoGridActivity.this.favoritesDb.deleteFavorite(VideoGridActivity.this.favoriteVideos.get(this.position).getFavoriteId());
                this.icon.setImageResource(R.drawable.ic_fav_unsel);
                this.text.setText("Add Favorite");
                VideoListAdapter.this.optionsSheet.dismiss();
                VideoGridActivity.this.scheduleRefresh();
            }
        }

        /**
         * Adds the row's path to favorites; the in-memory list is rebuilt by the scheduled reload,
         * not updated here.
         */
        class AddFavoriteListener implements View.OnClickListener
        {
            final int position;
            final ImageView icon;
            final TextView text;

            AddFavoriteListener(int position, ImageView icon, TextView text)
            {
                this.position = position;
                this.icon = icon;
                this.text = text;
            }

            @Override
            public void onClick(View view)
            {
                // Only a true result from addFavorite flips the icon and reloads. Otherwise the
                // sheet stays open.
                if (VideoGridActivity.this.favoritesDb.addFavorite(VideoGridActivity.this.filteredVideos.get(this.position).get("path")))
                {
                    this.icon.setImageResource(R.drawable.ic_fav_sel);
                    this.text.setText("Remove Favorite");
                    VideoListAdapter.this.optionsSheet.dismiss();
                    VideoGridActivity.this.scheduleRefresh();
                }
            }
        }

        class AddFavoriteNoEntryListener implements View.OnClickListener
        {
            final int position;
            final ImageView icon;
            final TextView text;

            AddFavoriteNoEntryListener(int position, ImageView icon, TextView text)
            {
                this.position = position;
                this.icon = icon;
                this.text = text;
            }

            @Override
            public void onClick(View view)
            {
                if (VideoGridActivity.this.favoritesDb.addFavorite(VideoGridActivity.this.filteredVideos.get(this.position).get("path")))
                {
                    this.icon.setImageResource(R.drawable.ic_fav_sel);
                    this.text.setText("Remove Favorite");
                    VideoListAdapter.this.optionsSheet.dismiss();
                    VideoGridActivity.this.scheduleRefresh();

                }
            }
        }

        /**
         * Shares one row's file the same way as the multi-select share: a content uri, text with
         * the app name and its store page address, and a read grant for the receiver.
         */
        class ShareVideoClickListener implements View.OnClickListener
        {
            final int position;

            ShareVideoClickListener(int position)
            {
                this.position = position;
            }

            @Override
            public void onClick(View view)
            {
                File videoFile = new File(VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                Uri videoUri = FileProvider.getUriForFile(VideoGridActivity.this.getApplicationContext(), VideoGridActivity.this.getPackageName() + ".provider", videoFile);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, VideoGridActivity.this.getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + VideoGridActivity.this.getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                VideoGridActivity.this.startActivity(Intent.createChooser(shareIntent, "Share images..."));
                VideoListAdapter.this.optionsSheet.dismiss();
            }
        }
        /**
         * Tapping the sheet's outer layout closes it.
         */
        class DismissSheetClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                VideoListAdapter.this.optionsSheet.dismiss();
            }
        }

        /**
         * Details dialog for one row. The name shown is the text of the row's title view at tap
         * time, and the location is the file's absolute path.
         */
        class VideoInfoClickListener implements View.OnClickListener
        {
            final int position;
            final TextView titleView;

            VideoInfoClickListener(int position, TextView videoListItemName)
            {
                this.position = position;
                this.titleView = videoListItemName;
            }

            @Override
            public void onClick(View view)
            {
                VideoListAdapter.this.optionsSheet.dismiss();
                // Size is read from the file on disk, and duration from the file's metadata in
                // milliseconds, not from the list entry. A file whose metadata cannot be read or
                // has no duration shows no duration, and the retriever is released either way.
                File fileStats = new File(VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                String videoSize = FormatUtils.formatSize(fileStats.length());
                String videoDuration = "";
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(VideoGridActivity.this.getApplicationContext(), Uri.parse(VideoGridActivity.this.filteredVideos.get(this.position).get("path")));
                    long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoDuration = FormatUtils.formatDuration(duration);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try { retriever.release(); } catch (IOException ignored) { }
                }
                final Dialog infoDialog = new Dialog(VideoGridActivity.this);
                infoDialog.setContentView(R.layout.video_alert_dialog);
                ((TextView) infoDialog.findViewById(R.id.tvName)).setText(this.titleView.getText());
                ((TextView) infoDialog.findViewById(R.id.tvLocation)).setText(fileStats.getAbsolutePath());
                ((TextView) infoDialog.findViewById(R.id.tvDuration)).setText(videoDuration);
                ((TextView) infoDialog.findViewById(R.id.tvSize)).setText(videoSize);
                ((LinearLayout) infoDialog.findViewById(R.id.tvOk)).setOnClickListener(new InfoOkClickListener(infoDialog));
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                infoDialog.show();
            }
            /**
             * OK closes the details dialog; the options sheet was already dismissed when details
             * opened.
             */
            class InfoOkClickListener implements View.OnClickListener
            {
                final Dialog dialog;

                InfoOkClickListener(Dialog dialog)
                {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view)
                {
                    this.dialog.dismiss();
                    VideoListAdapter.this.optionsSheet.dismiss();
                }
            }
        }


        /**
         * Single-row delete: the file is fixed when the confirmation opens, while favorites,
         * recents and the list are matched through the row position when delete is pressed.
         */
        class DeleteVideoClickListener implements View.OnClickListener
        {
            final int position;

            DeleteVideoClickListener(int position)
            {
                this.position = position;
            }

            @Override
            public void onClick(View view)
            {
                VideoListAdapter.this.optionsSheet.dismiss();
                final File videoFile = new File(VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                final Dialog deleteConfirmDialog = new Dialog(VideoGridActivity.this);
                deleteConfirmDialog.setContentView(R.layout.delete_dialog);
                ((LinearLayout)deleteConfirmDialog.findViewById(R.id.delele_button)).setOnClickListener(new DeleteConfirmClickListener(videoFile, deleteConfirmDialog));
                ((LinearLayout)deleteConfirmDialog.findViewById(R.id.cancle_button)).setOnClickListener(new DeleteCancelClickListener(deleteConfirmDialog));
                deleteConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                deleteConfirmDialog.show();
            }

            class DeleteConfirmClickListener implements View.OnClickListener
            {
                final File file;
                final Dialog dialog;

                DeleteConfirmClickListener(File file, Dialog dialog)
                {
                    this.file = file;
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view)
                {
                    try
                    {
                        String videoPath = this.file.getAbsolutePath();
                        File videoToDelete = new File(videoPath);
                        // Favorites and recents with this path are dropped from memory and from
                        // their databases before the file itself is deleted, so they are gone even
                        // when deleting the file fails.
                        for (int i = 0; i < VideoGridActivity.this.favoriteVideos.size(); i++) {

                            if (VideoGridActivity.this.filteredVideos.get(DeleteVideoClickListener.this.position).get("path").equals(VideoGridActivity.this.favoriteVideos.get(i).getFavoritePath())) {
                                String favoriteID = VideoGridActivity.this.favoriteVideos.get(i).getFavoriteId();
                                VideoGridActivity.this.favoriteVideos.remove(i);
                                VideoGridActivity.this.favoritesDb.deleteFavorite(favoriteID);

                            }
                        }

                        for (int i = 0; i < VideoGridActivity.this.recentVideos.size(); i++) {

                            if (VideoGridActivity.this.filteredVideos.get(DeleteVideoClickListener.this.position).get("path").equals(
                                    VideoGridActivity.this.recentVideos.get(i).getRecentPath())) {
                                String recentId = VideoGridActivity.this.recentVideos.get(i).getRecentId();
                                VideoGridActivity.this.recentVideos.remove(i);
                                VideoGridActivity.this.recentDb.deleteRecent(recentId);

                            }
                        }

                        // Deleting the file, scanning its path and removing the row happen only
                        // for an existing file whose delete returns true; a failed delete shows a
                        // toast but still closes the dialogs.
                        if (videoToDelete.exists())
                        {
                            if (videoToDelete.delete())
                            {
                                Toast.makeText(VideoGridActivity.this.getApplicationContext(), "file Deleted :" + videoPath, Toast.LENGTH_SHORT).show();
                                MediaScannerConnection.scanFile(VideoGridActivity.this, new String[] { videoPath }, null, null);

                                // The entry leaves the shown list and, under a search, the full
                                // list too; without a filter the two are the same object.
                                VideoGridActivity.this.pathList.remove(VideoGridActivity.this.filteredVideos.remove(DeleteVideoClickListener.this.position));
                                VideoListAdapter.this.notifyDataSetChanged();
                            }
                            else
                            {
                                Toast.makeText(VideoGridActivity.this.getApplicationContext(), "file not Deleted :" + videoPath, Toast.LENGTH_SHORT).show();
                            }
                            this.dialog.dismiss();
                            VideoListAdapter.this.optionsSheet.dismiss();
                            VideoGridActivity.this.showAdThenContinue();
                        }


                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            }

            /**
             * Cancel closes both the confirmation and the options sheet.
             */
            class DeleteCancelClickListener implements View.OnClickListener
            {
                final Dialog dialog;

                DeleteCancelClickListener(Dialog dialog)
                {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view)
                {
                    this.dialog.dismiss();
                    VideoListAdapter.this.optionsSheet.dismiss();
                }
            }

        }

        /**
         * Opens the rename dialog prefilled with the shown title, which has no extension; the file
         * is fixed from the row's path when the dialog opens.
         */
        class RenameVideoClickListener implements View.OnClickListener
        {
            final int position;
            final TextView nameView;

            RenameVideoClickListener(int position, TextView videoListItemName)
            {
                this.position = position;
                this.nameView = videoListItemName;
            }

            @Override
            public void onClick(View view)
            {
                VideoListAdapter.this.optionsSheet.dismiss();
                final File videoFile = new File(VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                final Dialog renameDialog = new Dialog(VideoGridActivity.this);
                renameDialog.setContentView(R.layout.video_rename_dialog);
                renameDialog.setCanceledOnTouchOutside(true);
                renameDialog.show();
                final EditText renameField = (EditText)renameDialog.findViewById(R.id.et_text);
                renameField.setText(this.nameView.getText());
                ((LinearLayout)renameDialog.findViewById(R.id.ok)).setOnClickListener(new RenameConfirmClickListener(videoFile, renameField, renameDialog));
                ((LinearLayout)renameDialog.findViewById(R.id.cancel)).setOnClickListener(new RenameCancelClickListener(this, renameDialog));
            }

            /**
             * The old file is the stored path; the new one is the folder plus the typed title plus
             * ".mp4". Example: "/m/clip.mp4" shown as "clip" and typed as "trip" is renamed to
             * "/m/trip.mp4".
             */
            class RenameConfirmClickListener implements View.OnClickListener
            {
                final File file;
                final EditText editText;
                final Dialog dialog;

                RenameConfirmClickListener(File file, EditText editText, Dialog dialog)
                {
                    this.file = file;
                    this.editText = editText;
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view)
                {
                    String parentDir = this.file.getParent();
                    File to = new File(parentDir, this.editText.getText().toString() + ".mp4");
                    // An existing target stops the rename, so the other file is not replaced.
                    if (to.exists())
                    {
                        Toast.makeText(VideoGridActivity.this.getApplicationContext(), "File Already Exist", Toast.LENGTH_SHORT).show();
                    }
                    else if (!this.file.renameTo(to)) {
                        // renameTo signals failure only by returning false, so this toast is the
                        // whole failure path and nothing else changes.
                        Toast.makeText(VideoGridActivity.this.getApplicationContext(), "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                    } else {

                        // Favorites and recents still holding the old path get the new path in
                        // their databases; the matching in-memory entries are removed, and the
                        // scheduled reload brings them back with the new path.
                        for (int i = 0; i < VideoGridActivity.this.favoriteVideos.size(); i++) {

                            if (VideoGridActivity.this.filteredVideos.get(RenameVideoClickListener.this.position).get("path").equals(
                                    VideoGridActivity.this.favoriteVideos.get(i).getFavoritePath())) {
                                String favoriteID = VideoGridActivity.this.favoriteVideos.get(i).getFavoriteId();
                                VideoGridActivity.this.favoriteVideos.remove(i);
                                VideoGridActivity.this.favoritesDb.updateFavorite(favoriteID, to.getAbsolutePath());
                            }
                        }

                        for (int i = 0; i < VideoGridActivity.this.recentVideos.size(); i++) {

                            if (VideoGridActivity.this.filteredVideos.get(RenameVideoClickListener.this.position).get("path").equals(
                                    VideoGridActivity.this.recentVideos.get(i).getRecentPath())) {
                                String recentId = VideoGridActivity.this.recentVideos.get(i).getRecentId();
                                VideoGridActivity.this.recentVideos.remove(i);
                                VideoGridActivity.this.recentDb.updateRecent(recentId, to.getAbsolutePath());
                            }

                        }

                        // The row's map is edited in place, so pathList, which holds the same map,
                        // sees the new path too; date and album_name are cleared, while timestamp
                        // and size are put back unchanged.
                        RenameVideoClickListener.this.nameView.setText(this.editText.getText().toString());
                        HashMap<String, String> videoHashMap = VideoGridActivity.this.filteredVideos.get(RenameVideoClickListener.this.position);
                        videoHashMap.put("date", null);
                        videoHashMap.put("timestamp", VideoGridActivity.this.filteredVideos.get(RenameVideoClickListener.this.position).get("timestamp"));
                        videoHashMap.put("album_name", null);
                        videoHashMap.put("size", VideoGridActivity.this.filteredVideos.get(RenameVideoClickListener.this.position).get("size"));
                        videoHashMap.put("path", to.getAbsolutePath());
                        VideoGridActivity.this.filteredVideos.set(RenameVideoClickListener.this.position, videoHashMap);
                        try
                        {
                            // Three scans: the new path so the media store adds it, the old path
                            // whose entry its listener then deletes, and the parent folder, whose
                            // listener only logs.
                            MediaScannerConnection.scanFile(VideoGridActivity.this.getApplicationContext(), new String[] { to.getAbsolutePath() }, null, new RenameScanNewFileListener(this));
                            MediaScannerConnection.scanFile(VideoGridActivity.this.getApplicationContext(), new String[] { this.file.getAbsolutePath() }, null, new RenameScanOldRemoveListener());
                            MediaScannerConnection.scanFile(VideoGridActivity.this.getApplicationContext(), new String[] { this.file.getParent() }, null, new RenameScanParentListener(this));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Redraws the new title now; the reload 500 ms later replaces the list
                        // from the media store.
                        VideoListAdapter.this.notifyDataSetChanged();
                        VideoGridActivity.this.scheduleRefresh();
                        Toast.makeText(VideoGridActivity.this.getApplicationContext(), "File rename Successfully!", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the dialog after every outcome, a name clash and a failed rename
                    // included.
                    this.dialog.dismiss();
                }

                /**
                 * Only logs the folder scan; the new-file listener below does the same for the new
                 * path.
                 */
                class RenameScanParentListener implements MediaScannerConnection.OnScanCompletedListener
                {
                    RenameScanParentListener(RenameConfirmClickListener listener)
                    {}

                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                    }
                }

                class RenameScanOldRemoveListener implements MediaScannerConnection.OnScanCompletedListener
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                        // A path that is gone comes back with no uri, and then there is no entry
                        // to delete.
                        if (uri != null) {
                            VideoGridActivity.this.getContentResolver().delete(uri, null, null);
                        }
                    }
                }

                class RenameScanNewFileListener implements MediaScannerConnection.OnScanCompletedListener
                {
                    RenameScanNewFileListener(RenameConfirmClickListener listener)
                    {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                    }
                }

            }

            /**
             * Closes the rename dialog; the sheet was already closed when rename opened.
             */
            class RenameCancelClickListener implements View.OnClickListener
            {
                final Dialog dialog;

                RenameCancelClickListener(RenameVideoClickListener listener, Dialog dialog)
                {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view)
                {
                    this.dialog.dismiss();
                }
            }
        }

        /**
         * Grid variant's more button; it passes the list title view, which binding fills with the
         * same title.
         */
        class GridMoreClickListener implements View.OnClickListener
        {
            final int position;
            final VideoViewHolder holder;

            GridMoreClickListener(int position, VideoViewHolder holder)
            {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View view)
            {
                VideoListAdapter.this.showItemOptions(this.position, this.holder.listTitle);
            }
        }

        /**
         * The first long press enters selection mode with a 100 ms vibration and starts the action
         * mode if none is active; every long press then sets the delete item's visibility from
         * this row's path and toggles the row.
         */
        class GridItemLongClickListener implements View.OnLongClickListener
        {
            final int position;

            GridItemLongClickListener(int position)
            {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View view)
            {
                try
                {
                    if (!VideoGridActivity.this.isSelectionMode)
                    {
                        Vibrator vibrator = (Vibrator)VideoGridActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100L);
                        }
                        isSelectionMode = true;
                        if (actionMode == null) {
                            VideoGridActivity.this.startSupportActionMode(VideoGridActivity.this.actionModeCallback);
                        }
                    }
                    // Deleting is only offered for files on the emulated storage
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (!VideoGridActivity.this.filteredVideos.get(this.position).get("path").contains("/storage/emulated/")))
                    {
                        VideoGridActivity.this.hideDeleteMenuItem();
                    }
                    else
                    {
                        VideoGridActivity.this.showDeleteMenuItem();
                    }
                    VideoGridActivity.this.toggleSelection(this.position);
                    // Redraws every row so overlays and play icons follow the new selection state.
                    VideoListAdapter.this.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        }

        /**
         * Grid row tap: toggles selection in selection mode, otherwise opens the player once until
         * onResume resets the guard. duration is the formatted string from binding and is stored
         * with the recent entry.
         */
        class GridItemClickListener implements View.OnClickListener
        {
            final int position;
            final String duration;

            GridItemClickListener(int position, String duration)
            {
                this.position = position;
                this.duration = duration;
            }

            @Override
            public void onClick(View view)
            {
                if (VideoGridActivity.this.isSelectionMode)
                {
                    VideoGridActivity.this.toggleSelection(this.position);
                    VideoListAdapter.this.notifyDataSetChanged();
                    return;
                }
                if (!VideoGridActivity.this.isOpeningVideo)
                {
                    VideoGridActivity.this.isOpeningVideo = true;
                    MainActivity.videoList = new ArrayList<>();
                    // The player receives the whole unfiltered list, both as a static and as an
                    // extra. position is the tapped video's index in that list.
                    MainActivity.videoList = VideoGridActivity.this.pathList;
                    // A path is added to recents only if no loaded recent entry already has it.
                    // recentPaths keeps growing across taps and is only read through contains.
                    if (VideoGridActivity.this.recentVideos.size() == 0)
                    {
                        VideoGridActivity.this.recentDb.addRecent(VideoGridActivity.this.filteredVideos.get(this.position).get("path"), this.duration);
                    }
                    else
                    {
                        for (int i = 0; i < VideoGridActivity.this.recentVideos.size(); i++) {
                            VideoGridActivity.this.recentPaths.add(VideoGridActivity.this.recentVideos.get(i).getRecentPath());
                        }
                        if (!VideoGridActivity.this.recentPaths.contains(VideoGridActivity.this.filteredVideos.get(this.position).get("path"))) {
                            VideoGridActivity.this.recentDb.addRecent(VideoGridActivity.this.filteredVideos.get(this.position).get("path"), this.duration);
                        }
                    }
                    Intent intent = new Intent(VideoGridActivity.this, MainActivity.class);
                    intent.putExtra("path",  VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                    // indexOf uses HashMap equality to find the tapped map in the full list, so
                    // the position stays right under a search. Example: if the filter leaves only
                    // the fifth video, tapping row 0 sends position 4.
                    intent.putExtra("position", VideoGridActivity.this.pathList.indexOf(VideoGridActivity.this.filteredVideos.get(this.position)));
                    // Passing the list as an extra needs the list and its maps to be Serializable,
                    // which ArrayList and HashMap are.
                    intent.putExtra("pathList", VideoGridActivity.this.pathList);
                    VideoGridActivity.this.startActivity(intent);
                    
                }
            }
        }

        /**
         * List variant's more button; it opens the same sheet as the grid one.
         */
        class ListMoreClickListener implements View.OnClickListener
        {
            final int position;
            final VideoViewHolder holder;

            ListMoreClickListener(int position, VideoViewHolder holder)
            {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View view)
            {
                VideoListAdapter.this.showItemOptions(this.position, this.holder.listTitle);
            }
        }

        /**
         * List row tap; same as the grid tap, but it also requires pathList to be set before
         * opening the player.
         */
        class ListItemClickListener implements View.OnClickListener
        {
            final int position;
            final String duration;

            ListItemClickListener(int position, String duration)
            {
                this.position = position;
                this.duration = duration;
            }

            @Override
            public void onClick(View view)
            {
                if (VideoGridActivity.this.isSelectionMode)
                {
                    VideoGridActivity.this.toggleSelection(this.position);
                    VideoListAdapter.this.notifyDataSetChanged();
                    return;
                }
                if ((VideoGridActivity.this.pathList != null) && (!VideoGridActivity.this.isOpeningVideo))
                {
                    VideoGridActivity.this.isOpeningVideo = true;
                    MainActivity.videoList = new ArrayList<>();
                    MainActivity.videoList = VideoGridActivity.this.pathList;
                    if (VideoGridActivity.this.recentVideos.size() == 0)
                    {
                        VideoGridActivity.this.recentDb.addRecent(VideoGridActivity.this.filteredVideos.get(this.position).get("path"), this.duration);
                    }
                    else
                    {
                        for (int i = 0; i < VideoGridActivity.this.recentVideos.size(); i++) {
                            VideoGridActivity.this.recentPaths.add(VideoGridActivity.this.recentVideos.get(i).getRecentPath());
                        }
                        if (!VideoGridActivity.this.recentPaths.contains(VideoGridActivity.this.filteredVideos.get(this.position).get("path"))) {
                            VideoGridActivity.this.recentDb.addRecent(VideoGridActivity.this.filteredVideos.get(this.position).get("path"), this.duration);
                        }
                    }
                    Intent intent = new Intent(VideoGridActivity.this, MainActivity.class);
                    intent.putExtra("path",  VideoGridActivity.this.filteredVideos.get(this.position).get("path"));
                    intent.putExtra("position", VideoGridActivity.this.pathList.indexOf(VideoGridActivity.this.filteredVideos.get(this.position)));
                    intent.putExtra("pathList", VideoGridActivity.this.pathList);
                    VideoGridActivity.this.startActivity(intent);
                    
                }
            }
        }

        /**
         * Long press on a list row: enters selection like the grid one but leaves the delete
         * item's visibility as it was.
         */
        class ListItemLongClickListener implements View.OnLongClickListener
        {
            final int position;

            ListItemLongClickListener(int position)
            {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View view)
            {
                try
                {
                    if (!VideoGridActivity.this.isSelectionMode)
                    {
                        Vibrator vibrator = (Vibrator)VideoGridActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100L);
                        }
                        isSelectionMode = true;
                        if (actionMode == null) {
                            VideoGridActivity.this.startSupportActionMode(VideoGridActivity.this.actionModeCallback);
                        }
                    }
                    VideoGridActivity.this.toggleSelection(this.position);
                    VideoListAdapter.this.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        }


        /**
         * Counts the rows currently shown, which under a search is the filtered subset.
         */
        @Override
        public int getItemCount() {
            return VideoGridActivity.this.filteredVideos.size();
        }

        /**
         * Binds one row: picks the list or grid variant from the preference, shows the subtitle
         * badge when a same-named .srt file exists, fills title, duration, size and thumbnails,
         * wires fresh listeners for this position, and sets the selection overlay.
         */
        @Override
        public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
            SharedPreferences sharedPreferences = VideoGridActivity.this.getSharedPreferences("change", Context.MODE_PRIVATE);
            int layoutType = sharedPreferences.getInt("idName", 0);
            if (layoutType == 0) {
                videoViewHolder.listRow.setVisibility(View.VISIBLE);
                videoViewHolder.gridRow.setVisibility(View.GONE);
            } else {
                videoViewHolder.listRow.setVisibility(View.GONE);
                videoViewHolder.gridRow.setVisibility(View.VISIBLE);

            }
            try {
                String path = VideoGridActivity.this.filteredVideos.get(position).get("path");
                Log.d("PPPPPPPPP", "" + path);
                // Shows the subtitle badge when a matching .srt file exists
                if (path != null && path.contains(".")) {
                    String srtPath = path;
                    if (srtPath != null && srtPath.length() > 0) {

                        int dot = srtPath.lastIndexOf(".");
                        if (dot != -1) {
                            // Only the last extension is replaced. Example: "/m/clip.mp4" checks
                            // "/m/clip.srt".
                            srtPath = srtPath.substring(0, dot) + ".srt";
                        }
                    }
                    File file = new File(srtPath);
                    if (file.exists()) {
                        videoViewHolder.gridSrtBadge.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.gridSrtBadge.setVisibility(View.GONE);
                    }
                }
                // The title is the file name up to its first dot, so "my.clip.mp4" becomes "my". A
                // name without a dot is shown whole.
                String name = new File(path).getName();
                String title = FormatUtils.formatTitle(name);
                // duration is parsed as milliseconds; a missing or non-numeric value throws, and
                // the catch leaves the rest of this row, listeners included, unbound.
                String videoDuration = FormatUtils.formatDuration(Long.parseLong(filteredVideos.get(position).get("duration")));

                // Size comes from the file on disk at bind time, not from the size stored by the
                // load.
                String formatSize = FormatUtils.formatSize(new File(filteredVideos.get(position).get("path")).length());

                videoViewHolder.listSize.setText("Size : " + formatSize);
                videoViewHolder.listDuration.setText(videoDuration);
                videoViewHolder.listTitle.setText(title);

                videoViewHolder.gridDuration.setText(videoDuration);
                videoViewHolder.gridTitle.setText(title);

                // Glide loads a frame of the video file into both thumbnails.
                Glide.with(VideoGridActivity.this).load(new File(path)).into(videoViewHolder.listThumbnail);
                Glide.with(VideoGridActivity.this).load(new File(path)).into(videoViewHolder.gridThumbnail);



                // Listeners are recreated on every bind with the current position, so after
                // notifyDataSetChanged they follow the rows' new positions.
                videoViewHolder.listRow.setOnLongClickListener(new ListItemLongClickListener(position));
                videoViewHolder.listRow.setOnClickListener(new ListItemClickListener(position, videoDuration));
                videoViewHolder.listMoreButton.setOnClickListener(new ListMoreClickListener(position, videoViewHolder));

                videoViewHolder.gridRow.setOnLongClickListener(new GridItemLongClickListener(position));
                videoViewHolder.gridRow.setOnClickListener(new GridItemClickListener(position,videoDuration));
                videoViewHolder.gridMoreButton.setOnClickListener(new GridMoreClickListener(position, videoViewHolder));

                // Selected rows show the overlay and hide the play icon, unselected rows in
                // selection mode hide both, and outside selection only the play icon shows.
                if (VideoGridActivity.this.isSelectionMode && VideoGridActivity.this.selectedVideos.contains(VideoGridActivity.this.filteredVideos.get(position))) {


                    videoViewHolder.listPlayIcon.setVisibility(View.GONE);
                    videoViewHolder.listSelectedOverlay.setVisibility(View.VISIBLE);
                } else if (VideoGridActivity.this.isSelectionMode) {
                    videoViewHolder.listSelectedOverlay.setVisibility(View.GONE);
                    videoViewHolder.listPlayIcon.setVisibility(View.GONE);
                } else {
                    videoViewHolder.listSelectedOverlay.setVisibility(View.GONE);
                    videoViewHolder.listPlayIcon.setVisibility(View.VISIBLE);

                }

                // The grid variant has only an overlay to toggle, checked against the same
                // selectedVideos.
                if (layoutType == 0) {
                    videoViewHolder.listRow.setVisibility(View.VISIBLE);
                    videoViewHolder.gridRow.setVisibility(View.GONE);

                    if (VideoGridActivity.this.isSelectionMode && VideoGridActivity.this.selectedVideos.contains(VideoGridActivity.this.filteredVideos.get(position))) {

                        videoViewHolder.listPlayIcon.setVisibility(View.GONE);
                        videoViewHolder.listSelectedOverlay.setVisibility(View.VISIBLE);
                    } else if (VideoGridActivity.this.isSelectionMode) {
                        videoViewHolder.listSelectedOverlay.setVisibility(View.GONE);
                        videoViewHolder.listPlayIcon.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.listSelectedOverlay.setVisibility(View.GONE);
                        videoViewHolder.listPlayIcon.setVisibility(View.VISIBLE);

                    }

                } else {
                    videoViewHolder.listRow.setVisibility(View.GONE);
                    videoViewHolder.gridRow.setVisibility(View.VISIBLE);
                    if (VideoGridActivity.this.isSelectionMode && VideoGridActivity.this.selectedVideos.contains(VideoGridActivity.this.filteredVideos.get(position))) {
                        videoViewHolder.gridSelectedOverlay.setVisibility(View.VISIBLE);
                    } else if (VideoGridActivity.this.isSelectionMode) {
                        videoViewHolder.gridSelectedOverlay.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.gridSelectedOverlay.setVisibility(View.GONE);

                    }

                }
                animateItemIn(videoViewHolder.itemView, position);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // One layout serves both variants, so every holder has both sets of views.
            return new VideoViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videos_grid_row, viewGroup, false));
        }


        /**
         * performFiltering runs off the main thread and only builds the result.
         * publishResults assigns it to filteredVideos on the main thread before redrawing.
         */
        class VideoNameFilter extends Filter {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // An empty query returns pathList itself, so clearing the search makes
                    // filteredVideos the full list object again.
                    String query = charSequence.toString();
                    ArrayList<HashMap<String, String>> filtered;
                    if (query.isEmpty()) {
                        filtered = VideoGridActivity.this.pathList;
                    } else {
                        ArrayList<HashMap<String, String>> matches = new ArrayList<>();
                        for (int i = 0; i < VideoGridActivity.this.pathList.size(); i++) {
                            String name = new File(VideoGridActivity.this.pathList.get(i).get("path")).getName();
                            // A file name without a dot is matched whole.
                            String title = FormatUtils.formatTitle(name);
                            // Case-insensitive substring match on the title. Example: "CLIP"
                            // matches "/m/my_clip.mp4", whose title is "my_clip".
                            if (title.toLowerCase().contains(query.toLowerCase())) {
                                matches.add(VideoGridActivity.this.pathList.get(i));
                            }
                        }
                        filtered = matches;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filtered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    VideoGridActivity.this.filteredVideos = (ArrayList) filterResults.values;
                    VideoListAdapter.this.notifyDataSetChanged();
                }
            }
    }

    /**
     * Stores ASC or DESC in the working field only; storage is written on OK.
     */
    class SortOrderChangeListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup arrangementGroup, int checkedId)
        {
            int checkedButtonId = arrangementGroup.getCheckedRadioButtonId();
            if (checkedButtonId == R.id.sorting_dialog_radio_ascending)
            {
                VideoGridActivity.this.sortArrangement = "ASC";
            }
            else if (checkedButtonId == R.id.sorting_dialog_radio_descending)
            {
                VideoGridActivity.this.sortArrangement = "DESC";
            }
        }
    }

    /**
     * Maps the checked button to the media-store column name that LoadVideosTask puts into the
     * ORDER BY, the name column as the file name.
     */
    class SortFieldChangeListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup criteriaGroup, int checkedId)
        {
            switch (criteriaGroup.getCheckedRadioButtonId())
            {
                case R.id.sorting_dialog_radio_date_taken:
                    sortCriteria = "datetaken";
                    return;
                case R.id.sorting_dialog_radio_last_modified:
                    sortCriteria = "date_modified";
                    return;
                case R.id.sorting_dialog_radio_name:
                    // This constant's value is the same "bucket_display_name" text that
                    // showSortDialog compares and LoadVideosTask rewrites to the file-name column.
                    sortCriteria = MediaStore.Audio.Media.BUCKET_DISPLAY_NAME;
                    return;
            }
        }
    }


}
