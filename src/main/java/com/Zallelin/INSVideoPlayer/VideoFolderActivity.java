/*
 * Lists the folders holding MediaStore videos, one row per bucket, with search, sort, multi-select
 * delete and a tap that opens VideoGridActivity. Once storage permission is granted,
 * LoadFoldersTask fills allFolders off the main thread and a new FolderAdapter shows it through
 * the shared displayedFolders list, which the search filter swaps. Confirming a multi-select
 * delete clears and deletes the directories at once; finishing the action mode with
 * deleteCancelled false then runs a timed progress dialog that ends by dropping the rows. Deletes
 * may be followed by a random ad, and back leads to an exit dialog chosen from saved ad settings.
 */
package com.Zallelin.INSVideoPlayer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.adclass.AdConfig;
import com.Zallelin.INSVideoPlayer.adclass.AdConfigNative;
import com.Zallelin.INSVideoPlayer.adclass.AdViewCustom;
import com.Zallelin.INSVideoPlayer.adclass.FbNativeAdClass;
import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;
import com.Zallelin.INSVideoPlayer.util.ActivityTransitions;
import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.helpers.FileCleaner;
import app.helpers.FormatUtils;

/**
 * Serves as the drawer's item listener and as the click listener for the drawer-header buttons,
 * dispatching on view id in onClick.
 */
public class VideoFolderActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Set when a folder row launches VideoGridActivity and cleared in onResume, so a second tap
     * before the grid appears does not start it twice.
     */
    public boolean folderClickLocked = false;
    /**
     * Recent entries read from RecentDatabaseHelper in LoadFoldersTask.onPostExecute; a non-empty
     * list makes the recent button visible.
     */
    ArrayList<RecentItem> folderItems = new ArrayList<>();
    /**
     * True between onStart or onResume and onPause, onStop or onDestroy;
     * showInterstitialOrContinue shows a loaded interstitial only while this is true.
     */
    private boolean isActive = true;

    public ArrayList<HashMap<String, String>> displayedFolders = new ArrayList<>(); // Displayed after filtering

    /**
     * Turned on by the first long press and off when the action mode ends without a delete or
     * after deleteSelectedFolders; while on, a row tap toggles selection instead of opening the
     * folder.
     */
    public boolean isSelectionMode = false;
    /**
     * Folder maps picked in selection mode. Lookups go through ArrayList.contains and remove,
     * which compare HashMap content, so a map equal to a selected one counts as selected.
     */
    public ArrayList<HashMap<String, String>> selectedFolders = new ArrayList<>();
    /**
     * Set by the callback when the action mode is created and nulled when it is destroyed;
     * toggleFolderSelection does nothing while it is null.
     */
    public ActionMode actionMode;
    public Menu actionMenu;
    public final ActionMode.Callback multiSelectCallback = new MultiSelectCallback();

    /**
     * Working copies of the sort column and order: the sort radio buttons change these, OK saves
     * them to PreferenceManager, and Cancel reads them back from there.
     */
    public String sortField = PreferenceManager.getSortType();
    public String sortOrder = PreferenceManager.getSortOrder();
    /**
     * Full folder list built by LoadFoldersTask, one map per MediaStore bucket, with keys such as
     * album_name, date and path read by the adapter. Each reload replaces it with a new list
     * object.
     */
    public ArrayList<HashMap<String, String>> allFolders = new ArrayList<>();
    /**
     * Position of the last opened row, recorded on each launch of VideoGridActivity.
     */
    public int selectedFolderIndex;
    public int savedStatusBarColor;
    /**
     * Set whenever a folder is opened, so the result for request code 200 reloads the folder list
     * when the grid activity returns.
     */
    public boolean reloadOnResult = false;
    public Toolbar toolbar;
    /**
     * Tells onDestroyActionMode which way to go: true clears the selection, false runs the timed
     * delete progress. ConfirmDeleteListener sets it false just before finishing the mode, and
     * deleteSelectedFolders sets it back to true.
     */
    public boolean deleteCancelled = true;
    /**
     * Main-thread handler that drives the repeating ticks of DeleteProgressRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * Non-cancelable dialog shown while an ad is pending; showRandomAd creates a new one on each
     * call, and dismissAdProgress expects it to exist.
     */
    public ProgressDialog adProgressDialog;
    private Runnable deleteProgressRunnable;
    private RecyclerView folderList;
    FolderAdapter folderAdapter;
    private NavigationView navigationView;
    DrawerLayout drawerLayout;
    RelativeLayout recentButtonLayout;
    LinearLayout permissionLayout;
    RelativeLayout allowButtonLayout;
    MaterialProgressBar loadingBar;
    LinearLayout favButton, hideButton, statusButton, settingButton;
    BottomSheetDialog folderSheet;
    /**
     * Tag passed to ShowAd by onBackPressed; ChangeFragment builds an exit dialog only when
     * SELECTED_TAG equals it.
     */
    private final static int TAG_EXIT = 15;
    int SELECTED_TAG;
    AdViewCustom adViewCustom;
    FrameLayout adFrame;
    NativeAdLayout nativeAdLayout;
    FbNativeAdClass fbNativeAdClass;
    RelativeLayout adContainer;
    Context context;
    /**
     * Exit dialog, created once by whichever exit-dialog method runs first and reused afterwards
     * by both of them.
     */
    Dialog dialog;
    String TAG = "_video_folder_activity_";
    private InterstitialAd interstitialAd;
    RecentDatabaseHelper folderStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Night mode is applied before setContentView so the layout inflates with the chosen
            // theme.
            if (PreferenceManager.Get().isNightMode()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            setContentView(R.layout.activity_video_folder);
            // Recent-items store read later by LoadFoldersTask.onPostExecute.
            folderStore = new RecentDatabaseHelper(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            permissionLayout = (LinearLayout) findViewById(R.id.permisson_allow);
            allowButtonLayout = (RelativeLayout) findViewById(R.id.allow_button);
            recentButtonLayout = (RelativeLayout) findViewById(R.id.layout_re);
            loadingBar = (MaterialProgressBar) findViewById(R.id.progress_button);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // Finds the toolbar's title TextView by matching its text against the activity
                // title and gives it the bold asset font, white text and size 18; the title string
                // itself is set after the loop.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View view = toolbar.getChildAt(i);
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.bold));
                        if (tv.getText().equals(getTitle())) {
                            tv.setTypeface(typeface);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setTextSize(18);
                            break;
                        }
                    }
                }
                getSupportActionBar().setTitle("Video Player");
            }
            folderList = (RecyclerView) findViewById(R.id.galleryFolderGridView);
            // Either starts loading folders at once or shows the permission layout. It runs before
            // the drawer setup below, and any exception in this block is only logged, so the
            // drawer setup still runs.
            checkStoragePermission();

        } catch (Exception e) {
            e.printStackTrace();
        }
        context = VideoFolderActivity.this;
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button; syncState draws its
        // current state at startup.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The shortcut buttons live in the navigation header rather than the menu, so they are
        // wired to this activity's onClick instead of onNavigationItemSelected.
        View navHeader = navigationView.getHeaderView(0);
        favButton = navHeader.findViewById(R.id.fav_button);
        hideButton = navHeader.findViewById(R.id.hide_button);
        statusButton = navHeader.findViewById(R.id.staus_button);
        settingButton = navHeader.findViewById(R.id.setting_button);
        favButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        if (isConnectedToNetwork()) {
            onAdStarted();
            onAdClosed();
            onAdCompleted();
        }
    }

    /**
     * Reports whether the named package is installed and enabled: getPackageInfo throws
     * NameNotFoundException for a missing package, which gives false, and otherwise
     * ApplicationInfo.enabled decides.
     */
    private boolean isPackageEnabled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drives the multi-select action mode: creating it saves and blackens the status bar, the
     * delete item asks for confirmation, and destroying it either clears the selection or starts
     * the delete progress, depending on deleteCancelled.
     */
    class MultiSelectCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            VideoFolderActivity.this.actionMode = actionMode;
            actionMode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            VideoFolderActivity.this.actionMenu = menu;
            // getStatusBarColor and setStatusBarColor exist only from API 21, hence the version
            // check here and in onDestroyActionMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VideoFolderActivity.this.savedStatusBarColor = VideoFolderActivity.this.getWindow().getStatusBarColor();
                VideoFolderActivity.this.getWindow().setStatusBarColor(Color.BLACK);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            VideoFolderActivity.this.actionMode = actionMode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            try {
                int itemId = menuItem.getItemId();
                // Delete only opens a confirmation dialog; the directories are removed in
                // ConfirmDeleteListener, not here.
                if (itemId == R.id.action_delete) {
                    Dialog dialog = new Dialog(VideoFolderActivity.this);
                    dialog.setContentView(R.layout.delete_dialog);
                    dialog.setCancelable(true);
                    LinearLayout deleteButton = (LinearLayout) dialog.findViewById(R.id.delele_button);
                    deleteButton.setOnClickListener(new ConfirmDeleteListener(dialog));
                    LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancle_button);
                    cancelButton.setOnClickListener(new CancelDeleteListener(this, dialog));
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                } else if (itemId == R.id.action_share) {
                    // Share keeps deleteCancelled true, so finishing the mode just clears the
                    // selection.
                    VideoFolderActivity.this.deleteCancelled = true;
                    VideoFolderActivity.this.actionMode.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            try {
                // Restores the toolbar that toggleFolderSelection hid and sets the status bar back
                // to the primary color.
                VideoFolderActivity.this.toolbar.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    VideoFolderActivity.this.savedStatusBarColor = VideoFolderActivity.this.getWindow().getStatusBarColor();
                    VideoFolderActivity.this.getWindow().setStatusBarColor(VideoFolderActivity.this.getResources().getColor(R.color.colorPrimary));
                }
                VideoFolderActivity.this.actionMode = null;
                // Cancelled or shared: the selection is replaced by a fresh empty list and the
                // rows are redrawn so the overlays disappear.
                if (VideoFolderActivity.this.deleteCancelled) {
                    VideoFolderActivity.this.isSelectionMode = false;
                    VideoFolderActivity.this.selectedFolders = new ArrayList<>();
                    if (VideoFolderActivity.this.folderAdapter != null) {
                        VideoFolderActivity.this.folderAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Reached only after a confirmed delete; the progress dialog ends by calling
                // deleteSelectedFolders, which removes the rows.
                VideoFolderActivity.this.startDeleteProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * For each selected map, FileCleaner empties the directory holding its stored video path
         * and delete() then removes that directory.
         */
        class ConfirmDeleteListener implements View.OnClickListener {
            final Dialog dialog;

            ConfirmDeleteListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                int i = 0;
                // Each selected entry names a video file, and its parent directory is what gets
                // cleared; a stored path ending in Movies/a.mp4 clears and deletes that Movies
                // directory.
                while (i < VideoFolderActivity.this.selectedFolders.size()) {
                    try {
                        HashMap<String, String> folder = VideoFolderActivity.this.selectedFolders.get(i);
                        String path = folder.get("path");
                        File parentFile = (new File(new File(path).getAbsolutePath())).getParentFile();
                        FileCleaner fileCleaner = new FileCleaner(parentFile);
                        fileCleaner.clearDirectory();
                        parentFile.delete();
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Must be set before actionMode.finish(), because onDestroyActionMode reads it to
                // choose the delete path.
                VideoFolderActivity.this.deleteCancelled = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = VideoFolderActivity.this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(VideoFolderActivity.this.getResources().getColor(R.color.colorPrimary));
                }
                this.dialog.dismiss();
                VideoFolderActivity.this.actionMode.finish();
                // After the mode closes, showRandomAd may show an ad or a short progress dialog.
                VideoFolderActivity.this.showRandomAd();
            }
        }

        /**
         * Only closes the confirmation dialog; the action mode and the selection stay as they
         * were.
         */
        class CancelDeleteListener implements View.OnClickListener {
            final Dialog dialog;

            CancelDeleteListener(MultiSelectCallback multiSelectCallback, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only while the action mode is active. It toggles displayedFolders[i] (the row shown at
     * i) in the selection and titles the mode "1  item" or "N  items". When the last item is
     * unselected, the mode finishes, which clears selection mode.
     */
    public void toggleFolderSelection(int i) {
        try {
            if (VideoFolderActivity.this.actionMode != null) {
                // The toolbar is hidden for the life of the action mode so the mode bar shows in
                // its place; onDestroyActionMode shows it again.
                VideoFolderActivity.this.toolbar.setVisibility(View.GONE);
                Log.d("select", "===" + VideoFolderActivity.this.displayedFolders.get(i));
                // Index i refers to the row as currently displayed, so under a search it points
                // into the filtered list rather than into allFolders.
                if (VideoFolderActivity.this.selectedFolders.contains(VideoFolderActivity.this.displayedFolders.get(i))) {
                    VideoFolderActivity.this.selectedFolders.remove(VideoFolderActivity.this.displayedFolders.get(i));
                } else {
                    VideoFolderActivity.this.selectedFolders.add(VideoFolderActivity.this.displayedFolders.get(i));
                }
                if (VideoFolderActivity.this.selectedFolders.size() > 1) {
                    VideoFolderActivity.this.actionMode.setTitle(VideoFolderActivity.this.selectedFolders.size() + "  items");
                    return;
                }
                if (VideoFolderActivity.this.selectedFolders.size() == 1) {
                    VideoFolderActivity.this.actionMode.setTitle(VideoFolderActivity.this.selectedFolders.size() + "  item");
                } else if (VideoFolderActivity.this.selectedFolders.size() == 0) {
                    VideoFolderActivity.this.actionMode.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.folder_menu, menu);
            // The search item's SearchView is bound to this activity's searchable configuration,
            // and each typed change filters the adapter through SearchQueryListener.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchQueryListener());
            searchItem.setOnActionExpandListener(new SearchExpandListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when setup threw, so the menu is still shown.
        return true;
    }


    /**
     * Sets the toolbar to the primary color on both expand and collapse; returning true lets the
     * search view open and close.
     */
    class SearchExpandListener implements android.view.MenuItem.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionCollapse(android.view.MenuItem menuItem) {
            VideoFolderActivity.this.toolbar.setBackgroundColor(VideoFolderActivity.this.getResources().getColor(R.color.colorPrimary));
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(android.view.MenuItem menuItem) {
            VideoFolderActivity.this.toolbar.setBackgroundColor(VideoFolderActivity.this.getResources().getColor(R.color.colorPrimary));
            return true;
        }
    }

    /**
     * Starts LoadFoldersTask; called only once storage permission is known to be granted.
     */
    private void loadFolders() {
        try {
            VideoFolderActivity.LoadFoldersTask loadFoldersTask = new VideoFolderActivity.LoadFoldersTask();
            loadFoldersTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds allFolders off the main thread and, back on the main thread, reloads the recent list
     * and installs a new adapter.
     */
    private class LoadFoldersTask extends AsyncTask<String, Void, String> {
        private LoadFoldersTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new list rather than clear(), so rows still shown from the previous list stay
            // intact until onPostExecute swaps in a new adapter.
            VideoFolderActivity.this.allFolders = new ArrayList<>();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            if (VideoFolderActivity.this.allFolders.size() != 0) {
                VideoFolderActivity.this.allFolders.clear();
            }
            ArrayList<String> addedBucketIds = new ArrayList<>();
            // One query over all videos, ordered by the saved sort, for example
            // "(bucket_display_name) ASC". The first qualifying row of each bucket wins, so the
            // stored path is that folder's first existing video in this order.
            Cursor cursor = VideoFolderActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_id", "bucket_display_name", MediaStore.MediaColumns.DATA}, null, null, "(" + PreferenceManager.getSortType() + ") " + PreferenceManager.getSortOrder());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    File file = new File(path);
                    // Checks run in order: the file must exist, the bucket must be new, and only
                    // then does getVideoPaths run a second query to confirm the bucket still has
                    // an existing file. A bucket whose first rows point at missing files is added
                    // at its first existing file.
                    if (file.exists() && !addedBucketIds.contains(bucketId) && VideoFolderActivity.this.getVideoPaths(bucketId).size() != 0) {
                        HashMap<String, String> videoInfo = MediaUtils.createVideoInfo(bucketName,
                                path,
                                "" + new File(path).lastModified(),
                                MediaUtils.getVideoCountLabel(VideoFolderActivity.this.getApplicationContext(), bucketName), null);
                        VideoFolderActivity.this.allFolders.add(videoInfo);
                        // Recording the bucket id after adding keeps one entry per bucket even
                        // when many later rows belong to it.
                        addedBucketIds.add(bucketId);
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            loadingBar.setVisibility(View.GONE);
            // folderItems is rebuilt from the database on every load, so entries removed there
            // disappear here as well.
            if (VideoFolderActivity.this.folderItems.size() != 0) {
                VideoFolderActivity.this.folderItems.clear();
            }
            // Each recent map supplies ID and NAME, where NAME is a file path and the display
            // title is derived from its file name.
            ArrayList<HashMap<String, String>> recentItems = VideoFolderActivity.this.folderStore.getAllRecent();
            for (int i = 0; i < recentItems.size(); i++) {
                File file = new File(recentItems.get(i).get("NAME"));
                String name = file.getName();
                // The display name is the file name up to its first dot, so "clip.v1.mp4" gives
                // "clip"; a name without a dot is kept whole.
                VideoFolderActivity.this.folderItems.add(new RecentItem(
                        recentItems.get(i).get("ID"),
                        recentItems.get(i).get("NAME"),
                        FormatUtils.formatTitle(name))
                );

            }
            // The recent button is updated first, then the list is rebuilt from allFolders with a
            // fresh adapter.
            VideoFolderActivity.this.updateRecentButton();
            VideoFolderActivity.this.setupFolderList(0);
        }
    }

    /**
     * Returns the existing files of one bucket, newest first by date_added, without duplicates; an
     * empty list means the bucket has no file left on disk. For example rows a, b, a where b is
     * missing give [a].
     */
    public ArrayList<String> getVideoPaths(String bucketId) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[1];
        projection[0] = MediaStore.MediaColumns.DATA;
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = VideoFolderActivity.this.getContentResolver().query(uri, projection, "bucket_id =?", new String[]{bucketId}, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                File file = new File(path);
                if (file.exists() && !paths.contains(path)) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Shows displayedFolders. originalFolders keeps the unfiltered list for the search filter,
     * while the activity fields hold what is shown and what is selected.
     */
    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements Filterable {
        private Activity activity;
        public ArrayList<HashMap<String, String>> originalFolders = new ArrayList<>();

        /**
         * All three references share the caller's lists: displayedFolders and originalFolders are
         * the same object until a filter swaps in a subset, and selectedFolders becomes the passed
         * list.
         */
        public FolderAdapter(Activity activity, ArrayList<HashMap<String, String>> folders, ArrayList<HashMap<String, String>> selected) {
            VideoFolderActivity.this.displayedFolders = new ArrayList<>();
            this.activity = activity;
            VideoFolderActivity.this.displayedFolders = folders;
            this.originalFolders = folders;
            VideoFolderActivity.this.selectedFolders = selected;
        }

        @Override
        public void onBindViewHolder(FolderViewHolder folderViewHolder, int i) {
            try {
                folderViewHolder.listItemLayout.setVisibility(View.VISIBLE);
                folderViewHolder.titleText.setText(VideoFolderActivity.this.displayedFolders.get(i).get("album_name"));
                folderViewHolder.countText.setText(VideoFolderActivity.this.displayedFolders.get(i).get("date").replace("Videos", "Videos"));
                // Listeners capture the position at bind time; every change in this class calls
                // notifyDataSetChanged, which rebinds the rows and so refreshes the captured
                // positions.
                folderViewHolder.mainLayout.setOnClickListener(new FolderClickListener(i));
                folderViewHolder.mainLayout.setOnLongClickListener(new FolderLongClickListener(i));
                // The overlay shows only in selection mode on a selected row; outside selection
                // mode it stays hidden.
                if (VideoFolderActivity.this.isSelectionMode && VideoFolderActivity.this.selectedFolders.contains(VideoFolderActivity.this.displayedFolders.get(i))) {
                    folderViewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                } else if (VideoFolderActivity.this.isSelectionMode) {
                    folderViewHolder.selectedOverlay.setVisibility(View.GONE);
                } else {
                    folderViewHolder.selectedOverlay.setVisibility(View.GONE);
                }
                folderViewHolder.moreButton.setOnClickListener(new MoreClickListener(i, folderViewHolder));
                // A small native ad is placed in ll_ad on every third row, positions 0, 3, 6 and
                // so on, and ll_ad is hidden on the rest; ten rows get four ads.
                if (i % 3 == 0) {
                    folderViewHolder.ll_ad.setVisibility(View.VISIBLE);
                    AdConfigNative adConfigNative = new AdConfigNative();
                    adConfigNative.ShowNativeAd(activity, folderViewHolder.ll_ad, AdConfigNative.AD_SIZE.NATIVE_SMALL);
                } else {
                    folderViewHolder.ll_ad.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the per-folder sheet for this row; the holder's title view is passed so the
         * details dialog can show the name as displayed.
         */
        class MoreClickListener implements View.OnClickListener {
            final int folderIndex;
            final FolderViewHolder holder;

            MoreClickListener(int i, FolderViewHolder folderViewHolder) {
                this.folderIndex = i;
                this.holder = folderViewHolder;
            }

            @Override
            public void onClick(View view) {
                VideoFolderActivity.this.showFolderMenu(this.folderIndex, this.holder.titleText);
            }
        }

        /**
         * The first long press enters selection mode and starts the action mode; every long press
         * then toggles its own row.
         */
        class FolderLongClickListener implements View.OnLongClickListener {
            final int folderIndex;

            FolderLongClickListener(int i) {
                this.folderIndex = i;
            }

            @Override
            public boolean onLongClick(View view) {
                try {
                    if (!VideoFolderActivity.this.isSelectionMode) {
                        // A 100 ms vibration marks the switch into selection mode.
                        Vibrator vibrator = (Vibrator) VideoFolderActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100);
                        }
                        VideoFolderActivity.this.isSelectionMode = true;
                        // startSupportActionMode leads to onCreateActionMode, which stores the
                        // mode in actionMode; toggleFolderSelection below acts only when that
                        // field is set.
                        if (VideoFolderActivity.this.actionMode == null) {
                            VideoFolderActivity.this.startSupportActionMode(VideoFolderActivity.this.multiSelectCallback);
                        }
                    }
                    VideoFolderActivity.this.toggleFolderSelection(this.folderIndex);
                    FolderAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        /**
         * In selection mode a tap toggles the row; otherwise it opens the folder in
         * VideoGridActivity.
         */
        class FolderClickListener implements View.OnClickListener {
            final int folderIndex;

            FolderClickListener(int i) {
                this.folderIndex = i;
            }

            @Override
            public void onClick(View view) {
                if (VideoFolderActivity.this.isSelectionMode) {
                    VideoFolderActivity.this.toggleFolderSelection(this.folderIndex);
                    FolderAdapter.this.notifyDataSetChanged();
                } else if (VideoFolderActivity.this.displayedFolders != null && !VideoFolderActivity.this.folderClickLocked) {
                    // Locks further taps until onResume unlocks them.
                    VideoFolderActivity.this.folderClickLocked = true;
                    // Filtered lists are built from originalFolders, so both the full and a
                    // searched list pass this size check.
                    if (VideoFolderActivity.this.displayedFolders.size() <= FolderAdapter.this.originalFolders.size()) {
                        VideoFolderActivity.this.reloadOnResult = true;
                        VideoFolderActivity.this.selectedFolderIndex = this.folderIndex;
                        // Empties the grid's static list before launch; the folder name goes both
                        // to PreferenceManager and into the name extra.
                        VideoGridActivity.videoList = new ArrayList<>();
                        PreferenceManager.saveFolder(VideoFolderActivity.this.displayedFolders.get(this.folderIndex).get("album_name"));
                        Intent intent = new Intent(VideoFolderActivity.this, VideoGridActivity.class);
                        intent.putExtra("name", VideoFolderActivity.this.displayedFolders.get(this.folderIndex).get("album_name"));
                        // Request code 200 is what onActivityResult matches to reload the folders.
                        VideoFolderActivity.this.startActivityForResult(intent, 200);
                        ActivityTransitions.playEnterAnimation(VideoFolderActivity.this);
                    }
                }
            }
        }

        @Override
        public VideoFolderActivity.FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FolderViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_folders_row, viewGroup, false));
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {
            LinearLayout listItemLayout;
            ImageView moreButton;
            LinearLayout mainLayout;
            RelativeLayout placeLayout;
            TextView countText;
            TextView titleText;
            LinearLayout selectedOverlay;
            LinearLayout ll_ad;

            FolderViewHolder(FolderAdapter folderAdapter, View view) {
                super(view);
                this.listItemLayout = (LinearLayout) view.findViewById(R.id.llListView);
                this.selectedOverlay = (LinearLayout) view.findViewById(R.id.selected_view);
                this.mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
                this.placeLayout = (RelativeLayout) view.findViewById(R.id.view_place);
                this.moreButton = (ImageView) view.findViewById(R.id.more_folder);
                this.countText = (TextView) view.findViewById(R.id.gallery_count);
                this.titleText = (TextView) view.findViewById(R.id.gallery_title);
                this.ll_ad = (LinearLayout) view.findViewById(R.id.ll_ad);
            }
        }

        @Override
        public int getItemCount() {
            // Counts displayedFolders, so under a search the row count follows the filtered list.
            return VideoFolderActivity.this.displayedFolders.size();
        }

        @Override
        public Filter getFilter() {
            // A new filter is made per call, so each query text gets its own Filter instance.
            return new FolderFilter();
        }

        class FolderFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the filter's worker thread, so the shown list is swapped only in
                // publishResults, on the main thread, with the notify.
                String query = charSequence.toString();
                ArrayList filtered;
                // An empty query restores originalFolders itself; otherwise rows match when
                // album_name contains the query regardless of case, so "cam" matches "Camera" and
                // "WebCam".
                if (query.isEmpty()) {
                    filtered = FolderAdapter.this.originalFolders;
                } else {
                    ArrayList matches = new ArrayList();
                    for (int i = 0; i < FolderAdapter.this.originalFolders.size(); i++) {
                        if (FolderAdapter.this.originalFolders.get(i).get("album_name").toLowerCase().contains(query.toLowerCase())) {
                            matches.add(FolderAdapter.this.originalFolders.get(i));
                        }
                    }
                    filtered = matches;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                VideoFolderActivity.this.displayedFolders = (ArrayList) filterResults.values;
                FolderAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the recent button only when folderItems has entries, and its click then opens
     * RecentActivity.
     */
    public void updateRecentButton() {
        if (VideoFolderActivity.this.folderItems.size() > 0) {
            VideoFolderActivity.this.recentButtonLayout.setVisibility(View.VISIBLE);
            VideoFolderActivity.this.recentButtonLayout.setOnClickListener(new RecentClickListener());
        } else {
            VideoFolderActivity.this.recentButtonLayout.setVisibility(View.GONE);
        }
    }

    class RecentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            VideoFolderActivity.this.startActivity(new Intent(VideoFolderActivity.this, RecentActivity.class));
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE decides: without it the permission layout appears and its allow
     * button asks for the permission with request code 100; with it the folders load at once.
     */
    public void checkStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                VideoFolderActivity.this.permissionLayout.setVisibility(View.VISIBLE);
                VideoFolderActivity.this.allowButtonLayout.setOnClickListener(new PermissionButtonListener());
            } else {
                loadFolders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PermissionButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ActivityCompat.requestPermissions(VideoFolderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Makes the same request as PermissionButtonListener; it is installed after a denial for which
     * the system still allows asking again.
     */
    class RationalePermissionListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ActivityCompat.requestPermissions(VideoFolderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Files are already gone at this point; this only drops the matching entries from allFolders
     * and from the filtered list shown under a search, compared by map content. It then resets
     * selection state and sets the flag back to cancelled for the next action mode.
     */
    public void deleteSelectedFolders() {
        int i = 0;
        while (i < VideoFolderActivity.this.selectedFolders.size()) {
            try {
                VideoFolderActivity.this.allFolders.remove(VideoFolderActivity.this.selectedFolders.get(i));
                // With no search active, displayedFolders is the same list object as allFolders,
                // so this removal finds nothing further; under a search it drops the row from the
                // filtered list too.
                VideoFolderActivity.this.displayedFolders.remove(VideoFolderActivity.this.selectedFolders.get(i));
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        VideoFolderActivity.this.isSelectionMode = false;
        VideoFolderActivity.this.selectedFolders = new ArrayList<>();
        VideoFolderActivity.this.folderAdapter.notifyDataSetChanged();
        VideoFolderActivity.this.deleteCancelled = true;
    }

    /**
     * Shows a non-cancelable horizontal progress whose maximum is the number of selected folders,
     * then ticks it from the main handler. The directories are already deleted at this point, so
     * the bar measures time, not work.
     */
    public void startDeleteProgress() {
        try {
            ProgressDialog progressDialog = new ProgressDialog(VideoFolderActivity.this);
            progressDialog.setMax(selectedFolders.size());
            progressDialog.setMessage("Deleting...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
            deleteProgressRunnable = new DeleteProgressRunnable(progressDialog);
            handler.postDelayed(deleteProgressRunnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DeleteProgressRunnable implements Runnable {
        final ProgressDialog progressDialog;

        DeleteProgressRunnable(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            // Advances one step every 500 ms until progress equals the maximum, then closes and
            // updates the list. For three folders the ticks at 0, 500 and 1000 ms bring it to 3,
            // and at 1500 ms the dialog closes and deleteSelectedFolders runs.
            if (progressDialog.getProgress() != progressDialog.getMax()) {
                progressDialog.incrementProgressBy(1);
                handler.postDelayed(this, 500);
            } else {
                handler.removeCallbacks(this);
                progressDialog.dismiss();
                deleteSelectedFolders();
            }
        }
    }

    /**
     * Sums sizes breadth-first with a queue: each child's length() is added, files and directories
     * alike, and subdirectories are queued for their own children. A plain file returns its own
     * length; null or missing gives 0. A folder with a 10-byte file and a subfolder holding a
     * 5-byte file adds 10, the subfolder's own length(), and 5.
     */
    public static long getFolderSize(File file) {
        long folderSize = 0;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                return file.length();
            }
            LinkedList<File> queue = new LinkedList<>();
            queue.add(file);
            while (true) {
                if (queue.isEmpty()) {
                    break;
                }
                File current = queue.remove(0);
                if (current.exists()) {
                    // listFiles returns null for a directory that cannot be read, and such a
                    // directory adds nothing.
                    File[] children = current.listFiles();
                    if (children != null && children.length != 0) {
                        for (File child : children) {
                            folderSize += child.length();
                            if (child.isDirectory()) {
                                queue.add(child);
                            }
                        }
                    }
                }
            }
        }
        return folderSize;
    }

    /**
     * Resets the list to a vertical LinearLayoutManager and a new adapter over allFolders and the
     * current selection; the new adapter also points displayedFolders back at allFolders, so all
     * folders show again.
     */
    public void setupFolderList(int i) {
        try {
            if (VideoFolderActivity.this.allFolders != null) {
                getSharedPreferences("change", Context.MODE_PRIVATE);
                VideoFolderActivity.this.folderList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                VideoFolderActivity.this.folderList.setHasFixedSize(true);
                VideoFolderActivity.this.folderAdapter = new FolderAdapter(VideoFolderActivity.this, VideoFolderActivity.this.allFolders, VideoFolderActivity.this.selectedFolders);
                VideoFolderActivity.this.folderList.setAdapter(VideoFolderActivity.this.folderAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sort sheet with the saved choices checked. A saved field other than the three
     * known columns leaves no field button checked, and any order other than ASC checks
     * descending.
     */
    public void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_change_sorting);
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RadioGroup fieldGroup = (RadioGroup) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_sorting);
        RadioGroup orderGroup = (RadioGroup) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_order);
        RadioButton nameButton = (RadioButton) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_name);
        RadioButton lastModifiedButton = (RadioButton) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_last_modified);
        RadioButton dateTakenButton = (RadioButton) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_date_taken);
        RadioButton ascendingButton = (RadioButton) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_ascending);
        RadioButton descendingButton = (RadioButton) bottomSheetDialog.findViewById(R.id.sorting_dialog_radio_descending);
        LinearLayout okButton = (LinearLayout) bottomSheetDialog.findViewById(R.id.ok_bone);
        LinearLayout cancelButton = (LinearLayout) bottomSheetDialog.findViewById(R.id.cancle_bone);
        this.sortField = PreferenceManager.getSortType();
        this.sortOrder = PreferenceManager.getSortOrder();
        if (this.sortField.equalsIgnoreCase("bucket_display_name")) {
            nameButton.setChecked(true);
        } else if (this.sortField.equalsIgnoreCase("date_modified")) {
            lastModifiedButton.setChecked(true);
        } else if (this.sortField.equalsIgnoreCase("datetaken")) {
            dateTakenButton.setChecked(true);
        }
        if (this.sortOrder.equalsIgnoreCase("ASC")) {
            ascendingButton.setChecked(true);
        } else {
            descendingButton.setChecked(true);
        }
        // Radio changes only update sortField and sortOrder; nothing is saved until OK.
        fieldGroup.setOnCheckedChangeListener(new SortFieldChangeListener());
        orderGroup.setOnCheckedChangeListener(new SortOrderChangeListener());
        okButton.setOnClickListener(new SortOkListener(bottomSheetDialog));
        cancelButton.setOnClickListener(new SortCancelListener(bottomSheetDialog));
        bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bottomSheetDialog.show();
    }

    /**
     * Maps the checked button to a MediaStore column name, which LoadFoldersTask places into its
     * sort clause as "(column) order".
     */
    class SortFieldChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.sorting_dialog_radio_date_taken:
                    VideoFolderActivity.this.sortField = "datetaken";
                    return;
                case R.id.sorting_dialog_radio_last_modified:
                    VideoFolderActivity.this.sortField = "date_modified";
                    return;
                case R.id.sorting_dialog_radio_name:
                    VideoFolderActivity.this.sortField = "bucket_display_name";
                    return;
                default:
                    return;
            }
        }
    }

    class SortOrderChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.sorting_dialog_radio_ascending) {
                VideoFolderActivity.this.sortOrder = "ASC";
            } else if (checkedRadioButtonId == R.id.sorting_dialog_radio_descending) {
                VideoFolderActivity.this.sortOrder = "DESC";
            }
        }
    }

    /**
     * Saves both choices, then reruns LoadFoldersTask so the new order takes effect at once.
     */
    class SortOkListener implements View.OnClickListener {
        final BottomSheetDialog sheet;

        SortOkListener(BottomSheetDialog bottomSheetDialog) {
            this.sheet = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            this.sheet.dismiss();
            PreferenceManager.saveSortType(VideoFolderActivity.this.sortField);
            PreferenceManager.saveSortOrder(VideoFolderActivity.this.sortOrder);
            new LoadFoldersTask().execute(new String[0]);
        }
    }

    /**
     * Discards the radio changes by reading the saved values back.
     */
    class SortCancelListener implements View.OnClickListener {
        final BottomSheetDialog sheet;

        SortCancelListener(BottomSheetDialog bottomSheetDialog) {
            this.sheet = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            this.sheet.dismiss();
            VideoFolderActivity.this.sortField = PreferenceManager.getSortType();
            VideoFolderActivity.this.sortOrder = PreferenceManager.getSortOrder();
        }
    }

    /**
     * Only text changes filter the list; submitting adds nothing because the list already follows
     * each keystroke. Returning false leaves default handling to the SearchView.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Before the first load finishes there is no adapter, so typing is ignored.
            if (VideoFolderActivity.this.folderAdapter == null) {
                return false;
            }
            VideoFolderActivity.this.folderAdapter.getFilter().filter(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        public boolean filterByQuery(String query) {
            if (VideoFolderActivity.this.folderAdapter == null) {
                return false;
            }
            VideoFolderActivity.this.folderAdapter.getFilter().filter(query);
            return false;
        }

        public boolean handleQuerySubmit(String query) {
            return false;
        }
    }

    /**
     * itemViewChange opens the sort sheet, refresh reloads folders and share opens
     * SettingActivity; the call then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.itemViewChange) {
            showSortDialog();
        } else if (itemId == R.id.refresh) {
            new LoadFoldersTask().execute(new String[0]);
        } else if (itemId == R.id.share) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Closes the left drawer for any drawer item and reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Code 200 comes from a folder opened in VideoGridActivity and reloads the list when
     * reloadOnResult was set; code 101 comes back from the app settings screen and loads folders
     * once the permission is found granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && VideoFolderActivity.this.reloadOnResult) {
            new LoadFoldersTask().execute(new String[0]);
        }
        if (requestCode == 101 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            VideoFolderActivity.this.permissionLayout.setVisibility(View.GONE);
            loadFolders();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Favourites and settings close an open drawer first; status opens StatusActivity only when
     * the package checked by isPackageEnabled is installed and enabled, and otherwise shows a
     * toast.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fav_button) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            startActivity(new Intent(this, FavActivity.class));
        } else if (id == R.id.setting_button) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.staus_button) {
            if (isPackageEnabled("com.whatsapp")) {
                startActivity(new Intent(this, StatusActivity.class));
            } else {
                Toast.makeText(this, "Status is not available", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStart and onResume set isActive, while onPause, onStop and onDestroy clear it.
        isActive = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Handles request code 100 only. A grant hides the permission layout and loads. A denial that
     * may still be asked again rebinds the allow button; a denial the system will no longer ask
     * about opens this app's details screen with request code 101 so the permission can be granted
     * there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                VideoFolderActivity.this.allowButtonLayout.setOnClickListener(new RationalePermissionListener());
                return;
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 101);
                return;
            }
        }
        VideoFolderActivity.this.permissionLayout.setVisibility(View.GONE);
        loadFolders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlocks folder taps after returning from VideoGridActivity.
        folderClickLocked = false;
        isActive = true;
    }

    /**
     * Builds the per-folder sheet each time; share and rename are hidden, a tap on the sheet
     * background closes it, and delete and details act on the given displayed position.
     */
    public void showFolderMenu(int folderIndex, TextView titleView) {
        folderSheet = new BottomSheetDialog(this, R.style.SheetDialog);
        folderSheet.setContentView(R.layout.bottom_dialog);
        folderSheet.setCancelable(true);
        folderSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout shareButton = (LinearLayout) folderSheet.findViewById(R.id.share_folder);
        shareButton.setVisibility(View.GONE);
        LinearLayout renameButton = (LinearLayout) folderSheet.findViewById(R.id.rename_folder);
        renameButton.setVisibility(View.GONE);
        RelativeLayout sheetBackground = folderSheet.findViewById(R.id.sorting_dialog_scrollview);
        sheetBackground.setOnClickListener(new SheetDismissListener());
        LinearLayout deleteButton = (LinearLayout) folderSheet.findViewById(R.id.delete_folder);
        deleteButton.setOnClickListener(new DeleteFolderListener(folderIndex));
        LinearLayout detailsButton = (LinearLayout) folderSheet.findViewById(R.id.Details_folder);
        detailsButton.setOnClickListener(new DetailsClickListener(folderIndex, titleView));
        shareButton.setOnClickListener(new ShareFolderListener());
        folderSheet.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        folderSheet.show();
    }

    class SheetDismissListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            VideoFolderActivity.this.folderSheet.dismiss();
        }
    }

    class DeleteFolderListener implements View.OnClickListener {
        final int folderIndex;

        DeleteFolderListener(int i) {
            this.folderIndex = i;
        }

        /**
         * Closes the sheet and asks for confirmation; the actual removal happens in
         * DeleteConfirmListener.
         */
        @Override
        public void onClick(View view) {
            VideoFolderActivity.this.folderSheet.dismiss();
            Dialog dialog = new Dialog(VideoFolderActivity.this);
            dialog.setContentView(R.layout.delete_dialog);
            LinearLayout deleteButton = (LinearLayout) dialog.findViewById(R.id.delele_button);
            deleteButton.setOnClickListener(new DeleteConfirmListener(dialog));
            LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancle_button);
            cancelButton.setOnClickListener(new DeleteCancelListener(dialog));
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }

        class DeleteConfirmListener implements View.OnClickListener {
            final Dialog dialog;

            DeleteConfirmListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                try {
                    // The index is the bound position in displayedFolders, and the directory is
                    // the parent of the stored path. The entry is removed, from the shown and the
                    // full list, only when delete() returns true. Both dialogs close only when the
                    // directory still existed.
                    HashMap<String, String> folder = VideoFolderActivity.this.displayedFolders.get(DeleteFolderListener.this.folderIndex);
                    String path = folder.get("path");
                    File parentFile = (new File(new File(path).getAbsolutePath())).getParentFile();
                    Toast.makeText(VideoFolderActivity.this, "Delete click", Toast.LENGTH_SHORT).show();
                    FileCleaner fileCleaner = new FileCleaner(parentFile);
                    fileCleaner.clearDirectory();
                    if (parentFile.exists()) {
                        if (parentFile.delete()) {
                            VideoFolderActivity.this.displayedFolders.remove(DeleteFolderListener.this.folderIndex);
                            // With no search active the two lists are one object, so this second
                            // removal finds nothing more.
                            VideoFolderActivity.this.allFolders.remove(folder);
                            VideoFolderActivity.this.folderAdapter.notifyDataSetChanged();
                            VideoFolderActivity.this.showRandomAd();
                        }
                        this.dialog.dismiss();
                        VideoFolderActivity.this.folderSheet.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Cancelling closes both the confirmation dialog and the sheet.
         */
        class DeleteCancelListener implements View.OnClickListener {
            final Dialog dialog;

            DeleteCancelListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                this.dialog.dismiss();
                VideoFolderActivity.this.folderSheet.dismiss();
            }
        }
    }

    class ShareFolderListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            VideoFolderActivity.this.folderSheet.dismiss();
        }
    }

    class DetailsClickListener implements View.OnClickListener {
        final int folderIndex;
        final TextView titleView;

        DetailsClickListener(int i, TextView textView) {
            this.folderIndex = i;
            this.titleView = textView;
        }

        /**
         * Computes the size synchronously with getFolderSize on the parent directory of the stored
         * video path, formats it with FormatUtils.formatSize, and shows it with the row's
         * displayed title and the directory path.
         */
        @Override
        public void onClick(View view) {
            VideoFolderActivity.this.folderSheet.dismiss();
            File parentFile = (new File(new File((VideoFolderActivity.this.displayedFolders.get(folderIndex).get("path"))).getAbsolutePath())).getParentFile();
            String size = FormatUtils.formatSize(VideoFolderActivity.getFolderSize(parentFile));
            Dialog dialog = new Dialog(VideoFolderActivity.this);
            dialog.setContentView(R.layout.video_alert_dialog);
            ((TextView) dialog.findViewById(R.id.tvName)).setText(titleView.getText());
            ((TextView) dialog.findViewById(R.id.tvLocation)).setText(parentFile.getAbsolutePath());
            ((LinearLayout) dialog.findViewById(R.id.llll)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvSize)).setText(size);
            LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.tvOk);
            okButton.setOnClickListener(new DetailsOkListener(dialog));
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }

        class DetailsOkListener implements View.OnClickListener {
            final Dialog dialog;

            DetailsOkListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                this.dialog.dismiss();
                VideoFolderActivity.this.folderSheet.dismiss();
            }
        }
    }

    /**
     * Does nothing offline. Otherwise draws 0, 1 or 2 with equal chance: 0 shows nothing, 1 shows
     * the progress dialog for 3 seconds, and 2 shows it while an interstitial loads and after 3
     * seconds shows the ad if it loaded. A fresh progress dialog replaces the field on every call.
     */
    public void showRandomAd() {
        if (isConnectedToNetwork()) {
            VideoFolderActivity.this.adProgressDialog = new ProgressDialog(this);
            VideoFolderActivity.this.adProgressDialog.setMessage("Showing Ads ...");
            VideoFolderActivity.this.adProgressDialog.setCancelable(false);
            int nextInt = new Random().nextInt(3);
            if (nextInt == 1) {
                VideoFolderActivity.this.adProgressDialog.show();
                new Handler().postDelayed(new FinishAdRunnable(), 3000);
            } else if (nextInt == 2) {
                VideoFolderActivity.this.adProgressDialog.show();
                // The placement id comes from SaveSharedPref; the attached listener closes the
                // progress dialog on error or when the ad is dismissed.
                interstitialAd = new InterstitialAd(VideoFolderActivity.this, SaveSharedPref.GetFbInter(VideoFolderActivity.this));
                interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialCloseListener()).build();
                interstitialAd.loadAd();
                new Handler().postDelayed(new ShowInterstitialRunnable(), 3000);
            }
        }
    }

    class FinishAdRunnable implements Runnable {
        @Override
        public void run() {
            VideoFolderActivity.this.proceedAfterAdDelay();
        }
    }

    /**
     * Runs after the 3-second wait of the no-ad branch; the progress dialog is dismissed in the
     * catch too, so an exception from the hook still closes the non-cancelable dialog.
     */
    public void proceedAfterAdDelay() {
        try {
            VideoFolderActivity.this.onAdStarted();
            VideoFolderActivity.this.dismissAdProgress();
        } catch (Exception e) {
            VideoFolderActivity.this.dismissAdProgress();
            e.printStackTrace();
        }
    }

    class ShowInterstitialRunnable implements Runnable {
        @Override
        public void run() {
            VideoFolderActivity.this.showInterstitialOrContinue();
        }
    }

    /**
     * On error or dismissal the progress dialog is closed; the other events are ignored.
     */
    class InterstitialCloseListener implements InterstitialAdListener {
        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            VideoFolderActivity.this.dismissAdProgress();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            VideoFolderActivity.this.adProgressDialog.dismiss();
            VideoFolderActivity.this.onAdClosed();
            VideoFolderActivity.this.dismissAdProgress();
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }
    }

    class NoOpAdListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    class FadeAnimatorListener extends AnimatorListenerAdapter {
        final ObjectAnimator animator;

        FadeAnimatorListener(ObjectAnimator objectAnimator) {
            this.animator = objectAnimator;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
        }
    }

    class ScaleAnimatorListener extends AnimatorListenerAdapter {
        final ObjectAnimator animator;

        ScaleAnimatorListener(ObjectAnimator objectAnimator) {
            this.animator = objectAnimator;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
        }
    }

    public void onAdStarted() {
    }

    public void onAdCompleted() {
    }

    public void onAdClosed() {
    }

    public void onFolderPathSelected(String path) {
    }

    /**
     * Called 3 seconds after loading began: an ad not yet loaded, or an activity out of the
     * foreground, just closes the progress dialog; otherwise the ad is shown and the dialog closes
     * later through the listener's dismissal callback.
     */
    public void showInterstitialOrContinue() {
        try {
            if (!interstitialAd.isAdLoaded() || !isActive) {
                onAdClosed();
                dismissAdProgress();
            } else {
                interstitialAd.show();
                interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialCloseListener());
            }
        } catch (Exception exception) {
            dismissAdProgress();
            exception.printStackTrace();
        }
    }

    /**
     * Expects adProgressDialog to have been created by showRandomAd; before its first call the
     * field is null.
     */
    public void dismissAdProgress() {
        adProgressDialog.dismiss();
    }

    /**
     * Counts a network that is still connecting as available, unlike isInternetConnection, which
     * requires a connected one.
     */
    public boolean isConnectedToNetwork() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Back-press entry: the tag is remembered for ChangeFragment. Offline, the exit dialog is
     * built at once; online, the shared AdConfig shows its ad first and builds the dialog on
     * completion. If PreferenceManager.Get() returns null, nothing happens.
     */
    public void ShowAd(int tag) {
        SELECTED_TAG = tag;
        Log.d(TAG, "ShowAd: ");
        if (!isInternetConnection()) {
            ChangeFragment();
            return;
        }
        if (PreferenceManager.Get() != null) {
            PreferenceManager.Get().GetAdConfig().ShowAd(VideoFolderActivity.this, new AdConfig.AdListenerInterface() {
                @Override
                public void OnAdComplete() {
                    Log.d(TAG, "OnAdComplete: ");
                    ChangeFragment();
                }
            });
        }


    }

    /**
     * For the exit tag, the saved sequence picks the dialog: 1 and 2 pick ShowAdMobExitDialog or
     * ShowFbExitDialog without fallback, 3 and 4 pick them with fallback, 5 alternates between
     * them with fallback and 6 without. Any other value acts like 1.
     */
    private void ChangeFragment() {
        Log.d(TAG, "ChangeFragment: ");

        if (SELECTED_TAG == TAG_EXIT) {
            switch (SaveSharedPref.GetAdShowSequence(context)) {
                case "1":
                    ShowAdMobExitDialog(true);

                    break;

                case "2":
                    ShowFbExitDialog(true);

                    break;

                case "3":
                    ShowAdMobExitDialog(false);

                    break;

                case "4":
                    ShowFbExitDialog(false);

                    break;

                case "5":


                    // An even count picks ShowAdMobExitDialog and an odd one ShowFbExitDialog, so
                    // a count of 4 gives the former. Each dialog raises the count 100 ms after it
                    // is built, so successive exits alternate.
                    if (SaveSharedPref.GetAdLoadCountAllBanner(context) % 2 == 0) {
                        ShowAdMobExitDialog(false);

                    } else {
                        ShowFbExitDialog(false);

                    }

                    break;

                case "6":


                    if (SaveSharedPref.GetAdLoadCountAllBanner(context) % 2 == 0) {
                        ShowAdMobExitDialog(true);

                    } else {
                        ShowFbExitDialog(true);

                    }

                    break;

                default:
                    ShowAdMobExitDialog(true);

                    break;
            }
        }
    }

    /**
     * Calls the superclass back handling directly, skipping this class's override so leaving does
     * not open the exit dialog again.
     */
    private void SuperBackPress() {
        Log.d(TAG, "SuperBackPress: ");
        super.onBackPressed();
    }

    /**
     * Loads an AdViewCustom ad into fl_ad_placeholder when SaveSharedPref allows ads and a
     * connection exists. is_from_error true means this call is itself a fallback, so an ad error
     * does not open the other dialog again; this stops the two methods from calling each other in
     * turn.
     */
    private void ShowAdMobExitDialog(final boolean is_from_error) {
        Log.d(TAG, "ShowAdMobExitDialog: ");
        // The dialog is created once and kept in the field, so both exit-dialog methods reuse one
        // instance; being non-cancelable, it closes only through its buttons.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_exit);
            dialog.setCancelable(false);

        }

        final FrameLayout fl_ad_placeholder = dialog.findViewById(R.id.fl_ad_placeholder);
        if (SaveSharedPref.GetIsAdShow(VideoFolderActivity.this).equalsIgnoreCase("true")) {
            if (isInternetConnection()) {


                adViewCustom = new AdViewCustom(this, fl_ad_placeholder, new AdViewCustom.CustomAdListener() {
                    @Override
                    public void OnAdError(String msg) {
                        if (!is_from_error) {
                            ShowFbExitDialog(true);
                        }
                    }
                });


            }


        }

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close only dismisses the dialog and hides the ad, leaving the activity open; exit and
        // rate us also run SuperBackPress, and rate us first opens the rate link.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

                if (adViewCustom != null) {
                    adViewCustom.hide();
                }
            }
        });
        dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (adViewCustom != null) {
                    adViewCustom.hide();
                }
                SuperBackPress();

            }
        });
        dialog.findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                RateUs();
                if (adViewCustom != null) {
                    adViewCustom.hide();
                }
                SuperBackPress();

            }
        });


        // After 100 ms the ad is shown and the shared banner count raised, even when no ad was
        // created; this count feeds the parity choice in ChangeFragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adViewCustom != null) {
                    adViewCustom.ShowExitAd();
                }
                SaveSharedPref.IncreaseAdLoadCountAllBanner(VideoFolderActivity.this);


            }
        }, 100);


        // A fallback from the other method reuses the already visible dialog, so show() is called
        // only when it is not showing.
        if (!dialog.isShowing()) {
            dialog.show();

        }


    }

    /**
     * Follows the same dialog flow as ShowAdMobExitDialog, but fills fl_ad_placeholder with an
     * FbNativeAdClass ad and, when is_from_error is false, falls back to ShowAdMobExitDialog(true)
     * on error.
     */
    private void ShowFbExitDialog(final boolean is_from_error) {
        Log.d(TAG, "ShowFbExitDialog: ");
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_exit);
            dialog.setCancelable(false);

        }

        final FrameLayout adPlaceholder = dialog.findViewById(R.id.fl_ad_placeholder);


        if (SaveSharedPref.GetIsAdShow(VideoFolderActivity.this).equalsIgnoreCase("true")) {
            if (isInternetConnection()) {


                fbNativeAdClass = new FbNativeAdClass(this, adPlaceholder, new FbNativeAdClass.CustomAdListener() {
                    @Override
                    public void OnAdError() {
                        if (!is_from_error) {
                            ShowAdMobExitDialog(true);
                        }
                    }
                });

            }


        }

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same button behavior as in ShowAdMobExitDialog, hiding the native ad instead.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

                if (fbNativeAdClass != null) {
                    fbNativeAdClass.hide();
                }
            }
        });
        dialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (fbNativeAdClass != null) {
                    fbNativeAdClass.hide();
                }
                SuperBackPress();
            }
        });

        dialog.findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                RateUs();
                if (fbNativeAdClass != null) {
                    fbNativeAdClass.hide();
                }
                SuperBackPress();

            }
        });
        // Same delayed show and count increase as in ShowAdMobExitDialog, using the small native
        // size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fbNativeAdClass != null) {
                    fbNativeAdClass.show(FbNativeAdClass.NATIVE_AD_SIZE.NATIVE_SMALL);
                }
                SaveSharedPref.IncreaseAdLoadCountAllBanner(VideoFolderActivity.this);


            }
        }, 100);


        if (!dialog.isShowing()) {
            dialog.show();

        }


    }

    /**
     * Opens the URI built from the rate_us_link string followed by this package name, in a new
     * task.
     */
    public void RateUs() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.rate_us_link) + context.getPackageName()));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);

    }

    /**
     * Requires a connected active network; the exit flow uses this check.
     */
    public boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * An open drawer is closed first; only a back press with the drawer closed starts the exit
     * flow through ShowAd.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            ShowAd(TAG_EXIT);
        }
    }
}
