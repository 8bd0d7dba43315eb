/*
 * Shows the videos whose paths are stored as favourites, as a list or a two-column grid chosen by
 * a stored preference, with search, a per-row options sheet (share, details, rename, delete,
 * unfavourite) and long-press multi-select for sharing or deleting. onResume checks the storage
 * permission; once it is granted, LoadVideosTask reads the favourite and recent tables, rebuilds
 * the static videoList on the main thread, and setupVideoList attaches a new VideoAdapter over
 * that list. The adapter and its listeners share state through activity fields: pathList is the
 * full list, displayedList is the shown and possibly filtered one, and row listeners hold
 * positions into displayedList. A confirmed multi-delete scans each file, finishes the action mode
 * with clearSelectionOnExit false, which starts a timed progress dialog, and only when that ends
 * removes the rows from the lists. Single deletes and multi-deletes may end with a randomly chosen
 * interstitial ad behind a progress dialog.
 */
package com.Zallelin.INSVideoPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;
import com.Zallelin.INSVideoPlayer.util.ActivityTransitions;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.FavoriteDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.FavoriteItem;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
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
 * Holds the list state that the adapter, the selection code and the delete flows all read and
 * replace, so most fields below are written by more than one of them.
 */
public class FavActivity extends AppCompatActivity {
    LinearLayout permissionLayout;
    /**
     * Set by the VideoAdapter constructor to the activity passed in.
     */
    public Activity hostActivity;
    private RecyclerView recyclerView;
    public Toolbar toolbar;
    /**
     * Full list the search filters from; the adapter constructor points it at the list it is
     * given, which is the static videoList, and toggleSelection and removeSelectedVideos point it
     * back at videoList.
     */
    public ArrayList<HashMap<String, String>> pathList;
    VideoAdapter videoAdapter;
    public Menu actionMenu;
    public ActionMode actionMode;
    /**
     * Created with the activity on the main thread; DeleteProgressRunnable reposts itself on it
     * every 500 ms.
     */
    public final Handler handler = new Handler();
    /**
     * Read by onDestroyActionMode: true clears the selection, false keeps it and starts the delete
     * progress. Only the multi-delete confirm sets it to false; share and removeSelectedVideos set
     * it back to true.
     */
    public boolean clearSelectionOnExit = true;
    /**
     * Blocks OpenVideoListener from starting MainActivity a second time before this activity
     * resumes; onResume resets it.
     */
    public boolean isOpening = false;
    public int savedStatusBarColor;
    Menu optionsMenu;
    /**
     * Static, so it outlives this activity and is the same object handed to MainActivity.videoList
     * when a row is opened. onPostExecute clears and refills it, and removeSelectedVideos removes
     * from it.
     */
    public static ArrayList<HashMap<String,String>> videoList = new ArrayList<>();
    FavoriteDatabaseHelper favoriteDatabase;
    RecentDatabaseHelper recentDatabase;
    private ProgressDialog adProgressDialog;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns, so the rows are complete when read.
     */
    ArrayList<HashMap<String, String>> favoriteRows;
    /**
     * One entry per favourite row, in the same order as videoList after a load; delete, rename and
     * unfavourite look up a database id here by matching paths.
     */
    ArrayList<FavoriteItem> favoriteEntries = new ArrayList<>();
    /**
     * Replaced as a whole by each load; delete and rename use it to find recent-table ids by path.
     */
    ArrayList<RecentItem> recentEntries = new ArrayList<>();

    NativeAdLayout nativeAdLayout;
    FrameLayout adContainer;
    /**
     * True from onStart until onPause or onStop; showInterstitialAd shows nothing while it is
     * false.
     */
    private boolean isActive = true;
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback();
    /**
     * Rows the adapter draws; it is the same object as pathList until a non-empty search publishes
     * a new list, and every row listener's position indexes into it.
     */
    public ArrayList<HashMap<String, String>> displayedList = new ArrayList<>();
    private String title = "";
    public boolean isSelectionMode = false;
    /**
     * Rows chosen in selection mode, compared by HashMap equality; onDestroyActionMode and
     * removeSelectedVideos replace it with a new empty list rather than clearing it.
     */
    public ArrayList<HashMap<String, String>> selectedItems = new ArrayList<>();
    RelativeLayout allowButton;
    LinearLayout noVideoLayout;
    MaterialProgressBar progressBar;

    private InterstitialAd interstitialAd;
    RelativeLayout mainLayout;
        /**
         * Request code for the storage permission prompt; onRequestPermissionsResult acts only on
         * this code.
         */
        private static final int REQUEST_CODE = 100;

    /**
     * Request code for the app-settings screen; onActivityResult rechecks the permission when it
     * returns with this code.
     */
    private static final int APP_SETTINGS_REQUEST_CODE = 101;
    private MenuItem deleteMenuItem;
    /**
     * Kept so the same runnable can remove its own pending callbacks once the progress reaches its
     * maximum.
     */
    private Runnable deleteProgressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The night-mode choice comes from the app's stored preference and is applied before
            // the layout is inflated at the next step.
            if (PreferenceManager.Get().isNightMode()){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            setContentView(R.layout.activity_fav);

            title = "Favourite Video";
            // The favourite and recent helpers are created here, before any load can run, because
            // LoadVideosTask and the row listeners use both.
            favoriteDatabase = new FavoriteDatabaseHelper(FavActivity.this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            noVideoLayout = findViewById(R.id.no_video);
            progressBar = findViewById(R.id.progress_button);

            recentDatabase = new RecentDatabaseHelper(FavActivity.this);
            setSupportActionBar(toolbar);
            // Finds the toolbar child TextView whose text equals the activity label and gives it
            // the bold asset font, white colour and 20sp size; the loop stops at the first match,
            // and if no child matches nothing is restyled.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Typeface myFont = Typeface.createFromAsset(FavActivity.this.getAssets(), getString(R.string.bold));
                    if (textView.getText().equals(getTitle())) {
                        textView.setTypeface(myFont);
                        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        textView.setTextSize(20);
                        break;
                    }
                }
            }
            // The screen title is set after the restyling loop, so that loop matched against the
            // label the activity had before this call.
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Writes only to the log and changes no state used by the screen.
            logTestNames();
            permissionLayout = (LinearLayout) findViewById(R.id.permisson_allow);
            allowButton = (RelativeLayout) findViewById(R.id.allow_button);
            // The RecyclerView gets no adapter here; setupVideoList attaches one once a load
            // finishes.
            recyclerView = (RecyclerView) findViewById(R.id.galleryGridView);
        } catch (Exception e) {
            // Any failure during setup is printed and the activity stays open, so fields found
            // after the failing step stay null.
            e.printStackTrace();
        }
    }


    /**
     * Entry point for the permission paths; each call starts a fresh load.
     */
    private void refreshVideos() {
        loadVideosAsync();
    }

    /**
     * Draws displayedList in either list or grid rows and owns the options sheet and all row
     * listeners, whose captured positions stay valid only until the next rebind.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements Filterable {
        BottomSheetDialog optionsDialog;

        /**
         * Rows animate only when first reached: after positions 0 to 5 have been drawn, scrolling
         * back to 3 shows no animation because 3 is not above 5. Each new adapter starts again at
         * -1.
         */
        private int lastAnimatedPosition = -1;

        private void animateItem(View view, int position) {
            if (position > lastAnimatedPosition) {
                final Animation animation = AnimationUtils.loadAnimation(FavActivity.this.getApplicationContext(), android.R.anim.slide_in_left);
                view.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }

        /**
         * The adapter writes the activity's fields, so pathList and displayedList start as the
         * same list object and a removal through one shows in the other until a filter publishes a
         * new list.
         */
        public VideoAdapter(Activity activity, ArrayList<HashMap<String, String>> videos, ArrayList<HashMap<String, String>> selected) {
            hostActivity = activity;
            pathList = videos;
            displayedList = videos;
            selectedItems = selected;
        }

        /**
         * Gives the same count as getItemCount, the size of the shown list.
         */
        public int itemCount() {
            return displayedList.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made for each call; Filter runs performFiltering on a worker thread
            // and publishResults on the main thread.
            return new VideoFilter();
        }

        class VideoFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String filterPattern = constraint.toString();
                // Only publishResults, on the main thread, replaces displayedList.
                ArrayList<HashMap<String, String>> filtered;
                // An empty query hands back pathList itself, so clearing the search makes
                // displayedList the same object as pathList again.
                if (filterPattern.isEmpty()) {
                    filtered = pathList;
                } else {
                    ArrayList<HashMap<String, String>> filteringList = new ArrayList<>();
                    for (int i = 0; i < pathList.size(); i++) {
                        File videoFile = new File(pathList.get(i).get("path"));
                        String fileName = videoFile.getName();
                        // A file name without a dot is matched whole.
                        String baseName = FormatUtils.formatTitle(fileName);
                        // Both sides are lower-cased, so the query "BEACH" matches a title
                        // "Beach_Day"; any substring of the title matches, not only its start.
                        if (baseName.toLowerCase().contains(filterPattern.toLowerCase())) {
                            filteringList.add(pathList.get(i));
                        }
                    }
                    filtered = filteringList;
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {
                // values is always the ArrayList stored by performFiltering, whether pathList or a
                // new filtered list.
                displayedList = (ArrayList<HashMap<String, String>>) filterResults.values;
                VideoAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Builds the options sheet for the row at position; the row's title view is handed on so
         * details shows the displayed title and rename can update it in place.
         */
        public void showOptionsDialog(final int position, final TextView title) {
            optionsDialog = new BottomSheetDialog(FavActivity.this, R.style.SheetDialog);
            optionsDialog.setContentView(R.layout.bottom_dialog);
            optionsDialog.setCancelable(true);
            // The sheet fills the screen, and with the transparent background set below only the
            // layout's own content is drawn.
            optionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            LinearLayout delete = (LinearLayout) optionsDialog.findViewById(R.id.delete_folder);
            LinearLayout rename = (LinearLayout) optionsDialog.findViewById(R.id.rename_folder);
            LinearLayout info = (LinearLayout) optionsDialog.findViewById(R.id.Details_folder);
            LinearLayout share = (LinearLayout) optionsDialog.findViewById(R.id.share_folder);
            RelativeLayout ok = (RelativeLayout) optionsDialog.findViewById(R.id.sorting_dialog_scrollview);
            LinearLayout favorite = (LinearLayout) optionsDialog.findViewById(R.id.fav_folder);
            ImageView favIcon = optionsDialog.findViewById(R.id.fav_image);
            TextView favTitle = optionsDialog.findViewById(R.id.fav_text);
            // The favourite option is always made visible; only a row whose path matches a
            // favourite entry gets a remove listener, with the index into favoriteEntries, not the
            // adapter position.
            favorite.setVisibility(View.VISIBLE);
            // Rows loaded by LoadVideosTask come from the same favourite rows as favoriteEntries,
            // so a loaded row normally finds its entry here; when several entries share a path,
            // the last match sets the listener.
            if (favoriteEntries.size() > 0) {
                for (int i = 0; i < favoriteEntries.size(); i++) {
                    if (displayedList.get(position).get("path").equals(favoriteEntries.get(i).getFavoritePath())) {
                        favIcon.setImageResource(R.drawable.ic_fav_sel);
                        favTitle.setText("Remove Favorite");
                        favorite.setOnClickListener(new RemoveFavoriteListener(i, favIcon, favTitle));
                    }
                }
            }
            ok.setOnClickListener(new DismissOptionsListener());
            rename.setOnClickListener(new RenameClickListener(position, title));
            delete.setOnClickListener(new DeleteClickListener(position));
            info.setOnClickListener(new InfoClickListener(position, title));
            share.setOnClickListener(new ShareClickListener(position));
            optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            optionsDialog.show();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final VideoAdapter.VideoViewHolder holder, final int position) {
            bindVideoRow(holder, position);
        }

        class ShareClickListener implements View.OnClickListener {
            final int position;
            ShareClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                // The position was captured when the row was bound, so it indexes the list shown
                // at that time.
                File file = new File(displayedList.get(position).get("path"));
                // The content URI comes from the FileProvider with authority package name plus
                // ".provider", which must match a provider declared for the app; getUriForFile
                // throws for a file that provider does not cover.
                Uri videoUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", file);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                share.setType("video/*");
                // The read grant lets the app picked from the chooser open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share images..."));

                optionsDialog.dismiss();
            }
        }

        /**
         * Shows a details dialog with title, absolute path, duration and size for one row, after
         * closing the options sheet.
         */
        class InfoClickListener implements View.OnClickListener {
            final int position;
            final TextView title;
            InfoClickListener(int position, TextView title) {
                this.position = position;
                this.title = title;
            }
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                long durationMillis = 0;
                File file = new File(displayedList.get(position).get("path"));
                // File.length returns 0 for a missing file, so such a row shows the formatted size
                // of zero bytes.
                String size = FormatUtils.formatSize(file.length());
                String duration = "";
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getApplicationContext(), Uri.parse(displayedList.get(position).get("path")));
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is in milliseconds. A file without it returns null,
                    // parseLong then throws, and the duration stays empty.
                    durationMillis = Long.parseLong(durationStr);
                    duration = FormatUtils.formatDuration(durationMillis);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // release is declared to throw IOException, so it has its own catch; being in
                    // finally, it runs even when reading or parsing the duration failed.
                    try { retriever.release(); } catch (IOException ignored) { }
                }

                Dialog dialog = new Dialog(FavActivity.this);
                dialog.setContentView(R.layout.video_alert_dialog);
                TextView name = (TextView) dialog.findViewById(R.id.tvName);
                // The name shows the row's visible title, which may differ from the raw file name
                // on disk.
                name.setText(title.getText());
                TextView location = (TextView) dialog.findViewById(R.id.tvLocation);
                location.setText(file.getAbsolutePath());
                TextView tvDuration = (TextView) dialog.findViewById(R.id.tvDuration);
                tvDuration.setText(duration);
                TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
                tvSize.setText(size);
                LinearLayout ok = dialog.findViewById(R.id.tvOk);
                ok.setOnClickListener(new InfoOkListener(dialog));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
            /**
             * Closes the details dialog and calls dismiss on the options sheet as well, which was
             * already closed when details opened.
             */
            class InfoOkListener implements View.OnClickListener {
                final Dialog dialog;
                InfoOkListener(Dialog dialog) {
                    this.dialog = dialog;
                }
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    optionsDialog.dismiss();
                }
            }
        }

        /**
         * Closes the options sheet and asks for confirmation in delete_dialog before deleting one
         * row's file.
         */
        class DeleteClickListener implements View.OnClickListener {
            final int position;
            DeleteClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                final File file = new File(displayedList.get(position).get("path"));
                Dialog dialog = new Dialog(FavActivity.this);
                dialog.setContentView(R.layout.delete_dialog);
                LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.delele_button);
                delete.setOnClickListener(new DeleteConfirmListener(file, dialog));
                LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancle_button);
                cancel.setOnClickListener(new DeleteCancelListener(dialog));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
            class DeleteCancelListener implements View.OnClickListener {
                final Dialog dialog;
                DeleteCancelListener(Dialog dialog) {
                    this.dialog = dialog;
                }
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    optionsDialog.dismiss();
                }
            }
            /**
             * Deletes the file, drops its favourite and recent rows from memory and the database,
             * removes the row from the lists and may show an ad.
             */
            class DeleteConfirmListener implements View.OnClickListener {
                final File file;
                final Dialog dialog;
                DeleteConfirmListener(File file, Dialog dialog) {
                    this.file = file;
                    this.dialog = dialog;
                }
                @Override
                public void onClick(View v) {
                    try {
                        String path = file.getAbsolutePath();
                        // Rebuilds a File from the absolute path; this local name hides the field
                        // of the same name for the rest of the method.
                        File file = new File(path);
                        // When the file is already gone, nothing in this block runs, including the
                        // dismissal of both dialogs.
                        if (file.exists()) {
                            boolean deleted = file.delete();
                            if (deleted) {
                                // Each favourite entry with the same path as the row is removed
                                // from memory and its database row deleted by id.
                                for (int i = 0; i < favoriteEntries.size(); i++) {
                                    if (displayedList.get(position).get("path").equals(favoriteEntries.get(i).getFavoritePath())) {
                                        String id = favoriteEntries.get(i).getFavoriteId();
                                        favoriteEntries.remove(i);
                                        favoriteDatabase.deleteFavorite(id);
                                    }
                                }
                                // The same path match runs on the recent entries, so the recent
                                // table loses its row for the deleted file too.
                                for (int i = 0; i < recentEntries.size(); i++) {
                                    if (displayedList.get(position).get("path").equals(recentEntries.get(i).getRecentPath())) {
                                        String id = recentEntries.get(i).getRecentId();
                                        recentEntries.remove(i);
                                        recentDatabase.deleteRecent(id);
                                    }
                                }
                                Toast.makeText(getApplicationContext(), "file Deleted :" + path, Toast.LENGTH_SHORT).show();
                                // Scanning the deleted path lets the media store update its record
                                // for that file.
                                MediaScannerConnection.scanFile(FavActivity.this, new String[]{path}, null, null);
                                // The row leaves the shown list and, under a search, the full
                                // list too; without a filter the two are the same object.
                                pathList.remove(displayedList.remove(position));
                                // notifyItemRemoved animates the removal, and the range change
                                // rebinds the rows after it so their listeners capture the shifted
                                // positions; deleting position 2 of 5 moves the old rows 3 and 4
                                // to 2 and 3.
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, displayedList.size());
                                // Each successful single delete calls showRandomAd, which may show
                                // nothing.
                                showRandomAd();
                            } else {
                                // File.delete reports failure by returning false rather than
                                // throwing, and the row then stays in the list.
                                Toast.makeText(getApplicationContext(), "file not Deleted :" + path, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                            optionsDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Any exception is printed, and the dialogs stay as they were at that
                        // point.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Closes the options sheet and opens a rename dialog whose text box starts with the row's
         * shown title.
         */
        class RenameClickListener implements View.OnClickListener {
            final int position;
            final TextView title;
            RenameClickListener(int position, TextView title) {
                this.position = position;
                this.title = title;
            }
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                final File file = new File(displayedList.get(position).get("path"));
                final Dialog dialog = new Dialog(FavActivity.this);
                dialog.setContentView(R.layout.video_rename_dialog);
                dialog.setCanceledOnTouchOutside(true);
                // The dialog is shown before its views are looked up; the views exist once
                // setContentView has run, so the order does not change the lookup.
                dialog.show();
                final EditText etText = (EditText) dialog.findViewById(R.id.et_text);
                etText.setText(title.getText());
                LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new RenameConfirmListener(file, etText, dialog));
                LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new RenameCancelListener(this, dialog));
            }
            class RenameCancelListener implements View.OnClickListener {
                final Dialog dialog;
                RenameCancelListener(RenameClickListener renameClickListener, Dialog dialog) {
                    this.dialog = dialog;
                }
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            /**
             * Renames the file on disk and, on success, moves the favourite and recent rows to the
             * new path, updates the row map and reloads the list.
             */
            class RenameConfirmListener implements View.OnClickListener {
                final File file;
                final EditText editText;
                final Dialog dialog;
                RenameConfirmListener(File file, EditText editText, Dialog dialog) {
                    this.file = file;
                    this.editText = editText;
                    this.dialog = dialog;
                }
                @Override
                public void onClick(View v) {
                    // The old file is the stored path; the new one takes the typed title plus
                    // ".mp4".
                    File fileFrom = file;
                    // Example: a row at "/x/clip.mp4" with "holiday" typed becomes
                    // "/x/holiday.mp4"; an empty box gives a file named ".mp4" in the same folder.
                    File fileTo = new File(file.getParent(), editText.getText().toString() + ".mp4");
                    // An existing target stops the rename, so the other file is not replaced.
                    if (fileTo.exists()) {
                        Toast.makeText(getApplicationContext(), "File Already Exist", Toast.LENGTH_SHORT).show();
                    } else if (!fileFrom.renameTo(fileTo)) {
                        Toast.makeText(getApplicationContext(), "Couldn't Rename File", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a done rename moves the favourite and recent rows to the new path.
                        for (int i = 0; i < favoriteEntries.size(); i++) {
                            if (displayedList.get(position).get("path").equals(favoriteEntries.get(i).getFavoritePath())) {
                                String id = favoriteEntries.get(i).getFavoriteId();
                                favoriteEntries.remove(i);
                                favoriteDatabase.updateFavorite(id, fileTo.getAbsolutePath());
                            }
                        }
                        // Recent rows with the old path are moved to the new path in the same way,
                        // so the recent table keeps pointing at a file that exists.
                        for (int i = 0; i < recentEntries.size(); i++) {
                            if (displayedList.get(position).get("path").equals(recentEntries.get(i).getRecentPath())) {
                                String id = recentEntries.get(i).getRecentId();
                                recentEntries.remove(i);
                                recentDatabase.updateRecent(id, fileTo.getAbsolutePath());
                            }
                        }
                        // The visible title changes at once, before the reload replaces the
                        // adapter.
                        title.setText(editText.getText().toString());
                        // The map is changed in place, and the same map object is held by
                        // displayedList, pathList and videoList, so the new path shows through all
                        // of them.
                        HashMap<String,String> item = displayedList.get(position);
                        item.put("date", null);
                        item.put("timestamp", null);
                        item.put("album_name", null);
                        item.put("size", displayedList.get(position).get("size"));
                        item.put("path", fileTo.getAbsolutePath());
                        // Puts back the same map object at its own position, so the list contents
                        // do not change.
                        displayedList.set(position, item);
                        try {
                            // Three scans follow: the new path, so it is indexed and the list
                            // redraws; the old path, whose returned URI is deleted from the media
                            // store; and the parent folder, whose result is only logged.
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{fileTo.getAbsolutePath()}, null, new RenameRefreshScanListener());
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{fileFrom.getAbsolutePath()}, null, new DeleteOldUriScanListener());
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getParent()}, null, new ScanNoOpListener(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                        // The reload reads the favourites again and sets a new adapter, so the row
                        // is rebuilt from the database with its new path.
                        loadVideosAsync();
                        Toast.makeText(getApplicationContext(), "File rename Successfully!", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
                /**
                 * Logs the scan of the new path and then redraws the list.
                 */
                class RenameRefreshScanListener implements MediaScannerConnection.OnScanCompletedListener {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                        // The scanner answers on its own thread; the list is redrawn on the main one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
                /**
                 * Logs the scan of the old path and removes the media store entry it returned.
                 */
                class DeleteOldUriScanListener implements MediaScannerConnection.OnScanCompletedListener {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                        // A path that is gone comes back with no uri, and then there is no entry
                        // to delete.
                        if (uri != null) {
                            FavActivity.this.getContentResolver().delete(uri, null, null);
                        }
                    }
                }
                /**
                 * Only logs the scan result for the folder; the constructor argument is not kept.
                 */
                class ScanNoOpListener implements MediaScannerConnection.OnScanCompletedListener {
                    ScanNoOpListener(RenameConfirmListener renameConfirmListener) {
                    }
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("grokkingandroid", "file " + path + " was scanned seccessfully: " + uri);
                    }
                }
            }
        }

        /**
         * Removes a favourite from the database and reloads; position here is the index into
         * favoriteEntries given by showOptionsDialog, not a row position.
         */
        class RemoveFavoriteListener implements View.OnClickListener {
            final int position;
            final ImageView icon;
            final TextView label;
            RemoveFavoriteListener(int position, ImageView icon, TextView label) {
                this.position = position;
                this.icon = icon;
                this.label = label;
            }

            @Override
            public void onClick(View v) {
                favoriteDatabase.deleteFavorite(favoriteEntries.get(position).getFavoriteId());
                // The icon and label flip to the add state, although the sheet is closed on the
                // next line.
                icon.setImageResource(R.drawable.ic_fav_unsel);
                label.setText("Add Favorite");
                optionsDialog.dismiss();
                // The reload rebuilds videoList from the database, so the unfavourited row leaves
                // the list.
                loadVideosAsync();
            }
        }

        class DismissOptionsListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        }

        /**
         * Long-press on a list row: the first one vibrates for 100 ms, enters selection mode and
         * starts the action mode; each press toggles the row.
         */
        class SelectLongClickListener implements View.OnLongClickListener {
            final int position;
            SelectLongClickListener(int position) {
                this.position = position;
            }
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (!isSelectionMode) {
                        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibe != null) {
                            vibe.vibrate(100);
                        }
                        isSelectionMode = true;
                        if (actionMode == null) {
                            // toggleSelection acts only while actionMode is set, which
                            // onCreateActionMode does; starting the mode only when none exists
                            // keeps a single action mode.
                            startActionMode(actionModeCallback);
                        }
                    }
                    toggleSelection(position);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long-press, so the row's click listener does not
                // also fire for it.
                return true;
            }
        }

        /**
         * Tap on a list row: in selection mode it toggles the row; otherwise it opens MainActivity
         * at that video, once per resume because of isOpening.
         */
        class OpenVideoListener implements View.OnClickListener {
            final int position;
            OpenVideoListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                if (isSelectionMode) {
                    toggleSelection(position);
                    notifyDataSetChanged();
                } else if (pathList != null && !isOpening) {
                    isOpening = true;
                    MainActivity.videoList = new ArrayList<>();
                    // MainActivity.videoList now refers to the same list object as pathList, so
                    // later changes to either show in both.
                    MainActivity.videoList = pathList;
                    Intent intent = new Intent(FavActivity.this, MainActivity.class);
                    intent.putExtra("path", displayedList.get(position).get("path"));
                    // indexOf matches by map equality and gives the row's index in the full list;
                    // under a search, shown row 0 may be full-list index 4.
                    intent.putExtra("position", pathList.indexOf(displayedList.get(position)));
                    intent.putExtra("pathList", pathList);
                    startActivity(intent);
                }
            }
        }

        /**
         * Opens the options sheet for a list row's more button, with that row's list title view.
         */
        class OptionsButtonListener implements View.OnClickListener {
            final int position;
            final VideoViewHolder holder;
            OptionsButtonListener(int position, VideoViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onClick(View v) {
                showOptionsDialog(position, holder.listTitleText);
            }
        }

        /**
         * Long-press on a grid row; unlike the list version it also shows the delete action only
         * for paths under "/storage/emulated/" on KitKat and later, and shows it for all paths on
         * older versions.
         */
        class ItemLongClickListener implements View.OnLongClickListener {
            final int position;
            ItemLongClickListener(int position) {
                this.position = position;
            }
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (!isSelectionMode) {
                        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibe != null) {
                            vibe.vibrate(100);
                        }
                        isSelectionMode = true;
                        if (actionMode == null) {
                            startActionMode(actionModeCallback);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && !displayedList.get(position).get("path").contains("/storage/emulated/")) {
                        // Hiding and showing use actionMenu, which onCreateActionMode sets, so the
                        // action mode is started above before either call.
                        hideDeleteMenuItem();
                    } else {
                        showDeleteMenuItem();
                    }
                    toggleSelection(position);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        /**
         * Tap on a grid row: toggles in selection mode, else stores the path through
         * PreferenceManager.saveSavePath and opens MainActivity; it has no isOpening check, so
         * quick taps can open it more than once.
         */
        class ItemClickListener implements View.OnClickListener {
            final int position;
            ItemClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                if (isSelectionMode) {
                    toggleSelection(position);
                    notifyDataSetChanged();
                } else if (pathList != null) {
                    MainActivity.videoList = new ArrayList<>();
                    MainActivity.videoList = pathList;
                    PreferenceManager.saveSavePath(displayedList.get(position).get("path"));
                    Intent intent = new Intent(FavActivity.this, MainActivity.class);
                    intent.putExtra("path", displayedList.get(position).get("path"));
                    intent.putExtra("position", pathList.indexOf(displayedList.get(position)));
                    intent.putExtra("pathList", pathList);
                    startActivity(intent);
                }
            }
        }

        /**
         * Opens the options sheet for a grid row's more button, passing the list title view, which
         * holds the same title text.
         */
        class OpenOptionsListener implements View.OnClickListener {
            final int position;
            final VideoViewHolder holder;
            OpenOptionsListener(int position, VideoViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onClick(View v) {
                showOptionsDialog(position, holder.listTitleText);
            }
        }

        /**
         * One layout holds both the list and the grid form of a row; bindVideoRow shows one and
         * hides the other.
         */
        public VideoViewHolder createVideoRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.videos_grid_row, parent, false);
            return new VideoViewHolder(view);
        }

        public void bindVideoRow(final VideoViewHolder holder, final int position) {
            // The "idName" value in the "change" preferences picks the form: 0 is the list, any
            // other value the grid. It is read on every bind, so a change shows after the next
            // rebind.
            int viewMode = FavActivity.this.getSharedPreferences("change", Context.MODE_PRIVATE).getInt("idName", 0);
            if (viewMode == 0) {
                holder.listRow.setVisibility(View.VISIBLE);
                holder.gridRow.setVisibility(View.GONE);
            } else {
                holder.listRow.setVisibility(View.GONE);
                holder.gridRow.setVisibility(View.VISIBLE);
            }
            try {
                // A row whose map has no "path" makes new File throw, and the catch at the end
                // leaves that holder as it was.
                String path = displayedList.get(position).get("path");
                Log.d("PPPPPPPPP", "" + path);
                File file = new File(path);
                String videoName = file.getName();
                // This uses the same before-the-first-dot rule as the filter. "trip.final.mp4" is
                // shown as "trip"; a name without a dot is shown whole.
                String finalVideoName = FormatUtils.formatTitle(videoName);
                holder.listTitleText.setText(finalVideoName);
                holder.gridTitleText.setText(finalVideoName);
                // If the file cannot be opened, create returns null and the row shows a zero
                // duration.
                MediaPlayer mp = MediaPlayer.create(FavActivity.this, Uri.parse(path));
                // getDuration is in milliseconds, and the player is released as soon as the
                // duration is read.
                int duration = mp == null ? 0 : mp.getDuration();
                if (mp != null) mp.release();
                // Turns the int milliseconds into a long; 90500 becomes 90500L before formatting.
                String videoDuration = FormatUtils.formatDuration(Long.parseLong(String.valueOf(duration)));
                String videoSize = FormatUtils.formatSize(new File(path).length());
                // The list row shows the size in tvVideoTime and the duration in tvSrtList. The grid
                // row shows only the duration.
                holder.listSizeText.setText("Size : " + videoSize);
                holder.listDurationText.setText(videoDuration);
                holder.gridDurationText.setText(videoDuration);
                // Glide loads from the file's URI into both thumbnails, so the list and the grid
                // form of a row show the same image.
                Glide.with(FavActivity.this).load(Uri.fromFile(new File(path))).into(holder.listThumbnail);
                Glide.with(FavActivity.this).load(Uri.fromFile(new File(path))).into(holder.gridThumbnail);
                // New listeners are attached on each bind with the current position, which is why
                // a removal must rebind the rows after it.
                holder.listRow.setOnLongClickListener(new SelectLongClickListener(position));
                holder.listRow.setOnClickListener(new OpenVideoListener(position));
                holder.listMoreButton.setOnClickListener(new OptionsButtonListener(position, holder));
                holder.gridRow.setOnLongClickListener(new ItemLongClickListener(position));
                holder.gridRow.setOnClickListener(new ItemClickListener(position));
                holder.gridMoreButton.setOnClickListener(new OpenOptionsListener(position, holder));

                // A row has three looks in the list form: selected shows the overlay and no play
                // icon, unselected in selection mode shows neither, and outside selection mode
                // shows only the play icon.
                if (isSelectionMode && selectedItems.contains(displayedList.get(position))) {
                    holder.listPlayIcon.setVisibility(View.GONE);
                    holder.listSelectedOverlay.setVisibility(View.VISIBLE);
                } else if (isSelectionMode) {
                    holder.listSelectedOverlay.setVisibility(View.GONE);
                    holder.listPlayIcon.setVisibility(View.GONE);
                } else {
                    holder.listSelectedOverlay.setVisibility(View.GONE);
                    holder.listPlayIcon.setVisibility(View.VISIBLE);
                }
                // The same choice is made again per form; the grid branch sets only the grid
                // overlay and leaves the list views as set above.
                if (viewMode == 0) {
                    holder.listRow.setVisibility(View.VISIBLE);
                    holder.gridRow.setVisibility(View.GONE);
                    if (isSelectionMode && selectedItems.contains(displayedList.get(position))) {
                        holder.listPlayIcon.setVisibility(View.GONE);
                        holder.listSelectedOverlay.setVisibility(View.VISIBLE);
                    } else if (isSelectionMode) {
                        holder.listSelectedOverlay.setVisibility(View.GONE);
                        holder.listPlayIcon.setVisibility(View.GONE);
                    } else {
                        holder.listSelectedOverlay.setVisibility(View.GONE);
                        holder.listPlayIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.listRow.setVisibility(View.GONE);
                    holder.gridRow.setVisibility(View.VISIBLE);
                    if (isSelectionMode && selectedItems.contains(displayedList.get(position))) {
                        holder.gridSelectedOverlay.setVisibility(View.VISIBLE);
                    } else if (isSelectionMode) {
                        holder.gridSelectedOverlay.setVisibility(View.GONE);
                    } else {
                        holder.gridSelectedOverlay.setVisibility(View.GONE);

                    }

                }
                // Runs after all views are filled, so the slide-in shows the finished row.
                animateItem(holder.itemView, position);
            } catch (Exception e) {
                // Any exception is printed and the holder keeps whatever the steps before the
                // failure set.
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return displayedList.size();
        }

        /**
         * Holds the views of both row forms: list fields come from rlMain, grid fields from
         * rlMainGrid.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView gridSizeText;
            TextView listDurationText;
            TextView listSizeText;
            RelativeLayout listRow;
            ImageView listThumbnail;
            TextView listTitleText;
            ImageView listMoreButton;
            ImageView listPlayIcon;
            LinearLayout listSelectedOverlay;
            TextView gridDurationText;
            RelativeLayout gridRow;
            ImageView gridThumbnail;
            TextView gridTitleText;
            ImageView gridMoreButton;
            LinearLayout gridSelectedOverlay;
            RelativeLayout viewPlaceLayout;

            VideoViewHolder(View view) {
                super(view);
                gridSizeText = (TextView) view.findViewById(R.id.tvSrtGrid);
                listDurationText = (TextView) view.findViewById(R.id.tvSrtList);
                listSizeText = (TextView) view.findViewById(R.id.tvVideoTime);
                listTitleText = (TextView) view.findViewById(R.id.tvVideoTitle);
                listRow = (RelativeLayout) view.findViewById(R.id.rlMain);
                viewPlaceLayout = view.findViewById(R.id.view_place);
                listSelectedOverlay = (LinearLayout) view.findViewById(R.id.selected_view);
                listThumbnail = (ImageView) view.findViewById(R.id.galleryImage);
                listPlayIcon = view.findViewById(R.id.video_icon);
                listMoreButton = (ImageView) view.findViewById(R.id.more);
                gridDurationText = (TextView) view.findViewById(R.id.tvVideoTime1);
                gridTitleText = (TextView) view.findViewById(R.id.tvVideoTitle1);
                gridRow = (RelativeLayout) view.findViewById(R.id.rlMainGrid);
                gridThumbnail = (ImageView) view.findViewById(R.id.galleryImage1);
                gridMoreButton = (ImageView) view.findViewById(R.id.more1);
                gridSelectedOverlay = (LinearLayout) view.findViewById(R.id.selected_view1);
            }
        }
    }

    /**
     * Rows are removed from the static videoList by HashMap equality, so each remove takes out the
     * first row whose keys and values all match, and from the list shown under a search. pathList
     * is pointed back at videoList. On any exception the selection state is left as it was.
     */
    public void removeSelectedVideos() {
        try {
            for (int i = 0; i < selectedItems.size(); i++) {
                videoList.remove(selectedItems.get(i));
                displayedList.remove(selectedItems.get(i));
                // Points the full list back at videoList on each pass, so after the loop the
                // adapter's full list is the static one again.
                pathList = videoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // These resets run only when the loop did not throw; clearSelectionOnExit goes back to
        // true so the next action mode exit clears the selection.
        isSelectionMode = false;
        selectedItems = new ArrayList<>();
        videoAdapter.notifyDataSetChanged();
        clearSelectionOnExit = true;
    }

    /**
     * Needs actionMenu, which onCreateActionMode sets; the found item is kept in deleteMenuItem.
     */
    public void hideDeleteMenuItem() {
        deleteMenuItem = actionMenu.findItem(R.id.action_delete);
        deleteMenuItem.setVisible(false);
    }

    /**
     * Shows a non-cancellable horizontal progress dialog whose maximum is the number of selected
     * rows, and starts DeleteProgressRunnable; it is started from onDestroyActionMode after a
     * multi-delete confirm.
     */
    public void showDeleteProgress() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMax(this.selectedItems.size());
            progressDialog.setMessage("Deleting...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // STYLE_HORIZONTAL draws max and progress as a bar.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
            this.deleteProgressRunnable = new DeleteProgressRunnable(progressDialog);
            // A delay of 0 runs the first tick on the main thread once the current work, including
            // showing the dialog, has returned.
            this.handler.postDelayed(this.deleteProgressRunnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like hideDeleteMenuItem, this needs actionMenu from onCreateActionMode.
     */
    public void showDeleteMenuItem() {
        deleteMenuItem = actionMenu.findItem(R.id.action_delete);
        deleteMenuItem.setVisible(true);
    }

    /**
     * Adds or removes the row at idx in selectedItems by map equality, only while an action mode
     * is active, and sets the title to the count.
     */
    public void toggleSelection(int idx) {
        try {
            if (actionMode != null) {
                // The toolbar is hidden while the action mode is up; onDestroyActionMode makes it
                // visible again.
                toolbar.setVisibility(View.GONE);
                if (selectedItems.contains(displayedList.get(idx))) {
                    selectedItems.remove(displayedList.get(idx));
                } else {
                    selectedItems.add(displayedList.get(idx));
                }
                // One selected row gives the title "1  item", three give "3  items"; the title
                // keeps its two spaces.
                if (selectedItems.size() > 1) {
                    actionMode.setTitle((selectedItems.size()) + "  items");
                } else if (selectedItems.size() == 1) {
                    actionMode.setTitle((selectedItems.size()) + "  item");
                } else if (selectedItems.size() == 0) {
                    // With nothing selected the mode finishes, and onDestroyActionMode then clears
                    // the selection when clearSelectionOnExit is true.
                    actionMode.finish();
                }
                pathList = videoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 3 s after the no-ad branch of showRandomAd; onAdDisplayed does nothing, so this closes
     * the progress dialog.
     */
    public void afterInterstitialAd() {
        onAdDisplayed();
        dismissAdDialog();
    }

    public void onAdDisplayed() {

    }

    /**
     * Shows the interstitial only if it has loaded and the activity is between onStart and
     * onPause; otherwise, and on any exception, it closes the progress dialog, which cannot be
     * cancelled by the user.
     */
    public void showInterstitialAd() {
        try {
            if (!interstitialAd.isAdLoaded() || !isActive) {
                onAdDismissed();
                dismissAdDialog();
            } else {
                interstitialAd.show();
                // After show, the listener is attached again through the load config, so dismissal
                // and error still close the progress dialog.
                interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdCallback());
            }
        } catch (Exception e) {
            dismissAdDialog();
            e.printStackTrace();
        }
    }

    public void onAdDismissed() {

    }

    /**
     * Each call creates a new task, since an AsyncTask can be executed only once.
     */
    public void loadVideosAsync() {
        new LoadVideosTask().execute();
    }

    /**
     * Only with a network does anything happen; then one of three outcomes is picked at random.
     */
    public void showRandomAd() {
        if (isNetworkAvailable()) {
            adProgressDialog = new ProgressDialog(FavActivity.this);
            adProgressDialog.setMessage("Showing Ads ...");
            adProgressDialog.setCancelable(false);
            // nextInt(3) yields 0, 1 or 2 with equal chance. On 0 nothing is shown. On 1 the
            // progress dialog shows for 3 s and is then dismissed without an ad. On 2 the
            // interstitial loads while the dialog shows, and after 3 s it is tried.
            int randomInteger = new Random().nextInt(3);
            if (randomInteger == 1) {
                adProgressDialog.show();
                new Handler().postDelayed(new AdShowRunnable(), 3000);
            } else if (randomInteger == 2) {
                adProgressDialog.show();
                // The placement id comes from SaveSharedPref, and the load starts while the
                // progress dialog is already showing.
                interstitialAd = new InterstitialAd(FavActivity.this, SaveSharedPref.GetFbInter(FavActivity.this));
                interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdCallback()).build();
                interstitialAd.loadAd();
                new Handler().postDelayed(new AdRetryRunnable(), 3000);
            }
        }
    }

    /**
     * Needs adProgressDialog, which only showRandomAd creates.
     */
    public void dismissAdDialog() {
        adProgressDialog.dismiss();
    }

    /**
     * A network that is connecting counts as available as well as one that is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    // Logs how the last sample name matches against a second list of names.
    public void logTestNames() {
        ArrayList<String> auto = new ArrayList<>();
        ArrayList<String> manual = new ArrayList<>();
        String name = "";
        String[] testNames = {"alden", "marlow", "tobias"};
        String[] expectedNames = {"corwin", "marlow", "emrys"};
        // After this loop name holds the last sample, "tobias".
        for (String testName : testNames) {
            name = testName;
        }
        // No expected name contains "tobias", so all three go to manual and none to auto; the logs
        // then show 0, 3 and each of the three names. A match would return at once and skip all
        // logging.
        for (String expectedName : expectedNames) {
            if (expectedName.contains(name)) {
                auto.add(expectedName);
                return;
            } else {
                manual.add(expectedName);
            }
        }
        Log.d("FFGGGGG", auto.size() + "");
        Log.d("ASASA", manual.size() + "");
        for (int k = 0; k < manual.size(); k++) {
            Log.d("EEEE", manual.get(k) + "");
        }
    }

    /**
     * Runs from every onResume, so each return to this screen reloads the list when the permission
     * is held; otherwise it shows the permission layout and wires the allow button.
     */
    public void checkStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.VISIBLE);
                allowButton.setOnClickListener(new PermissionRequestListener());
            } else {
                refreshVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for write storage permission; the reply comes to onRequestPermissionsResult.
     */
    class PermissionRequestListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // onRequestPermissionsResult handles only replies to REQUEST_CODE.
            ActivityCompat.requestPermissions(FavActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    /**
     * Builds a new adapter over videoList with a linear or two-column grid layout manager chosen
     * from the stored "idName" value; the layout follows the preference, not the argument.
     */
    public void setupVideoList(int mode) {
        try {
            if (videoList != null) {
                SharedPreferences prefs = getSharedPreferences("change", Context.MODE_PRIVATE);
                int viewMode = prefs.getInt("idName", 0);
                if (viewMode == 0) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                }
                // Fixed size tells the RecyclerView that content changes do not change its own
                // size, so it skips a layout pass for them.
                recyclerView.setHasFixedSize(true);
                // A new adapter starts unfiltered and with its animation counter at -1, so rows
                // slide in again and any search text no longer filters the list.
                videoAdapter = new VideoAdapter(this, videoList, selectedItems);
                recyclerView.setAdapter(videoAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: granted hides the permission layout and loads; denied but still askable
     * makes the allow button ask again; denied with no rationale opens the app-settings screen and
     * waits for onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty results array, which can come from a cancelled request, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionLayout.setVisibility(View.GONE);
                    refreshVideos();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    allowButton.setOnClickListener(new PermissionRationaleListener());
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, APP_SETTINGS_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * Asks for the permission again after a denial that still allows a rationale.
     */
    class PermissionRationaleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ActivityCompat.requestPermissions(FavActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings rechecks the permission itself, because the screen reports no
        // grant result.
        if (requestCode == APP_SETTINGS_REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.GONE);
                refreshVideos();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermission();
        // Reset after the permission check, so a row can open MainActivity again once the user
        // comes back.
        isOpening = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isActive is true only while the activity is started and not paused.
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The result is set after super.onBackPressed, which may already have begun finishing the
        // activity; the exit animation runs after finish.
        setResult(RESULT_OK);
        finish();
        ActivityTransitions.playExitAnimation(this);
    }

    /**
     * Inflates the menu, sets the view-toggle icon and AppFlags.gridShown from the stored layout,
     * and wires the search view to the adapter's filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            optionsMenu = menu;
            getMenuInflater().inflate(R.menu.fav, menu);
            SharedPreferences prefs = getSharedPreferences("change", Context.MODE_PRIVATE);
            int viewMode = prefs.getInt("idName", 0);
            if (viewMode == 0) {
                // Item 0 of R.menu.fav is treated as the view toggle, and its icon and
                // AppFlags.gridShown mirror the stored layout.
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.list));
                AppFlags.gridShown = false;
            } else {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.grid));
                AppFlags.gridShown = true;
            }
            final MenuItem searchItem = menu.findItem(R.id.search);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // The searchable info comes from this activity's component, so the SearchView uses
            // whatever searchable configuration is declared for it.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchQueryListener());
            searchItem.setOnActionExpandListener(new ActionExpandListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Filters the rows on every change of the search text; returning false from a submit leaves
     * the SearchView's own handling in place.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            // The adapter exists only after the first load finishes, so typing before then filters
            // nothing.
            if (videoAdapter == null) {
                return false;
            }
            videoAdapter.getFilter().filter(newText);
            return false;
        }
        public boolean filterOnSubmit(String query) {
            if (videoAdapter == null) {
                return false;
            }
            videoAdapter.getFilter().filter(query);
            return false;
        }
        public boolean ignoreSubmit(String query) {
            return false;
        }
    }

    /**
     * Both expand and collapse set the toolbar to the primary colour, and returning true lets the
     * search item expand and collapse.
     */
    class ActionExpandListener implements MenuItem.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            return true;
        }
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // The result is set before super.onDestroy and isActive is cleared after it.
        setResult(RESULT_OK);
        super.onDestroy();
        isActive = false;
    }

    /**
     * The home button acts as back; the view toggle swaps the stored layout, rebuilds the adapter
     * and flips the icon and AppFlags.gridShown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.itemViewChange) {
            // With the grid shown, "idName" becomes 0 and setupVideoList builds a linear list;
            // with the list shown it becomes 1 and a two-column grid follows.
            if (AppFlags.gridShown) {
                SharedPreferences.Editor editor = getSharedPreferences("change", Context.MODE_PRIVATE).edit();
                editor.putInt("idName", 0);
                // apply writes the preference in memory at once, so setupVideoList on the next
                // line already reads the new value.
                editor.apply();
                setupVideoList(1);
                optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.list));
                AppFlags.gridShown = false;
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("change", Context.MODE_PRIVATE).edit();
                editor.putInt("idName", 1);
                editor.apply();
                setupVideoList(0);
                optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.grid));
                AppFlags.gridShown = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Owns the selection menu: holds the mode and its menu in activity fields, runs delete and
     * share on the selected rows, and on exit either clears the selection or starts the delete
     * progress.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            actionMenu = menu;
            // From Lollipop on the status bar turns black while the mode is up, after its current
            // colour is stored in savedStatusBarColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                savedStatusBarColor = getWindow().getStatusBarColor();
                getWindow().setStatusBarColor(Color.BLACK);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            return true;
        }

        /**
         * Delete opens a confirmation dialog; share sends the first selected video; any other
         * item, or an exception, returns false.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                int itemId = item.getItemId();
                if (itemId == R.id.action_delete) {
                    final Dialog dialog = new Dialog(FavActivity.this);
                    dialog.setContentView(R.layout.delete_dialog);
                    dialog.setCancelable(true);
                    final LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.delele_button);
                    delete.setOnClickListener(new MultiDeleteConfirmListener(dialog));
                    final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancle_button);
                    cancel.setOnClickListener(new MultiDeleteCancelListener(this, dialog));
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                    return true;
                }
                if (itemId == R.id.action_share) {
                    // Only the first selected row is shared; String.valueOf turns a missing path
                    // into the text "null", and getUriForFile is then asked for that name.
                    File file = new File(String.valueOf(selectedItems.get(0).get("path")));
                    Uri videoUri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", file);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + getPackageName());
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    share.setType("video/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share images..."));
                    // Setting clearSelectionOnExit before finish makes onDestroyActionMode clear
                    // the selection rather than start the delete progress.
                    clearSelectionOnExit = true;
                    actionMode.finish();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        /**
         * For each selected row whose file exists, starts a media scan whose listener removes the
         * favourite rows and the media store entry; then finishes the mode with
         * clearSelectionOnExit false and may show an ad.
         */
        class MultiDeleteConfirmListener implements View.OnClickListener {
            final Dialog dialog;
            MultiDeleteConfirmListener(Dialog dialog) {
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {

                for (int i = 0; i < selectedItems.size(); i++) {
                    try {
                        File file = new File(String.valueOf(selectedItems.get(i).get("path")));
                        if (file.exists()) {
                            try {
                                MediaScannerConnection.scanFile(getApplicationContext(),
                                        new String[]{String.valueOf(selectedItems.get(i).get("path"))}, null,
                                        new MultiDeleteScanListener());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception for one row stops the loop and returns, so the dialog stays
                        // open and the action mode is not finished.
                        return;
                    }
                }
                // Set before finish, since finish calls onDestroyActionMode, which reads this flag
                // to start the delete progress.
                clearSelectionOnExit = false;
                dialog.dismiss();
                actionMode.finish();
                showRandomAd();
            }
            /**
             * For a scanned path, deletes every favourite database row with that path and then
             * deletes the media store entry the scan returned; favoriteEntries itself is left
             * unchanged until the next load.
             */
            class MultiDeleteScanListener implements MediaScannerConnection.OnScanCompletedListener {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    for (int i = 0; i < favoriteEntries.size(); i++) {
                        if (favoriteEntries.get(i).getFavoritePath().equals(path)) {
                            favoriteDatabase.deleteFavorite(favoriteEntries.get(i).getFavoriteId());
                        }
                    }
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        }

        /**
         * Closes only the confirmation dialog; the action mode and the selection stay as they
         * were.
         */
        class MultiDeleteCancelListener implements View.OnClickListener {
            final Dialog dialog;
            MultiDeleteCancelListener(ActionModeCallback callback, Dialog dialog) {
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * From Lollipop on, the status bar is set to colorPrimary rather than the stored colour;
         * the toolbar comes back and actionMode is cleared so the next long-press starts a new
         * mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    savedStatusBarColor = getWindow().getStatusBarColor();
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
                toolbar.setVisibility(View.VISIBLE);
                actionMode = null;
                if (clearSelectionOnExit) {
                    isSelectionMode = false;
                    selectedItems = new ArrayList<>();
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The selection is kept here so removeSelectedVideos can remove those rows
                    // once the progress ends.
                    showDeleteProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps the progress dialog by one every 500 ms until progress equals max, then closes it and
     * removes the selected rows. With 4 selected rows the ticks at 0, 500, 1000 and 1500 ms reach
     * 4 and the run at 2000 ms finishes; with none, the first run finishes at once.
     */
    class DeleteProgressRunnable implements Runnable {
        final ProgressDialog progressDialog;
        DeleteProgressRunnable(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            if (this.progressDialog.getProgress() != this.progressDialog.getMax()) {
                this.progressDialog.incrementProgressBy(1);
                FavActivity.this.handler.postDelayed(this, 500);
                return;
            }
            FavActivity.this.handler.removeCallbacks(this);
            this.progressDialog.dismiss();
            FavActivity.this.removeSelectedVideos();
        }
    }


    /**
     * Reads both tables off the main thread and builds the favourite rows and video list on the
     * main thread, then sets a new adapter.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // Each stored favourite's NAME holds a file path.
            favoriteRows = favoriteDatabase.getAllFavorites();
            // Recent rows are loaded as well so delete and rename can find recent-table ids by
            // path.
            ArrayList<HashMap<String, String>> recentRows = recentDatabase.getAllRecent();
            // Recents are built in a new list that replaces the old one, so a reload neither
            // repeats them nor changes the list the main thread reads.
            ArrayList<RecentItem> recentItems = new ArrayList<>();
            if (recentRows.size() > 0) {
                for (int i = 0; i < recentRows.size(); i++) {
                    File file = new File(recentRows.get(i).get("NAME"));
                    String recentVideoName = file.getName();
                    String finalRecentVideoName = FormatUtils.formatTitle(recentVideoName);
                    recentItems.add(new RecentItem(recentRows.get(i).get("ID"), recentRows.get(i).get("NAME"), finalRecentVideoName));
                }
            }
            recentEntries = recentItems;
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // A table with no rows shows the empty-state layout.
            if (favoriteRows.size() == 0) {
                noVideoLayout.setVisibility(View.VISIBLE);
            } else {
                noVideoLayout.setVisibility(View.GONE);
            }
            // Both lists are cleared before one loop fills them, so entry i of favoriteEntries and
            // row i of videoList come from the same favourite row. Clearing videoList also empties
            // any other holder of that object, such as MainActivity.videoList after a row was
            // opened.
            favoriteEntries.clear();
            videoList.clear();
            for (int i = 0; i < favoriteRows.size(); i++) {
                File file = new File(favoriteRows.get(i).get("NAME"));
                String videoName = file.getName();
                String finalVideoName = FormatUtils.formatTitle(videoName);
                favoriteEntries.add(new FavoriteItem(favoriteRows.get(i).get("ID"), favoriteRows.get(i).get("NAME"), finalVideoName));
                // The size is formatted from the file's current length, which is 0 when the file
                // is missing.
                String videoSize = FormatUtils.formatSize(new File(favoriteRows.get(i).get("NAME")).length());
                Log.d("OKKKKKKKKK", favoriteRows.get(i).get("NAME"));
                // Each row map is built from the stored path and the formatted size, with the
                // other arguments null.
                videoList.add(MediaUtils.createVideoInfoWithDuration(null, favoriteRows.get(i).get("NAME"), null, null, videoSize, null));
                Log.d("path", "==" + favoriteRows.get(i).get("NAME"));
            }
            // A new adapter is set after every load, so positions captured by old listeners no
            // longer apply.
            setupVideoList(0);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The bar is shown before the background work and hidden at the start of
            // onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs 3 s after the interstitial load starts; if the ad has not loaded by then,
     * showInterstitialAd only closes the progress dialog.
     */
    class AdRetryRunnable implements Runnable {
        @Override
        public void run() {
            showInterstitialAd();
        }
    }

    /**
     * Closes the progress dialog after the 3 s wait in the branch that loads no ad.
     */
    class AdShowRunnable implements Runnable {
        @Override
        public void run() {
            afterInterstitialAd();
        }
    }

    /**
     * Error and dismissal both close the progress dialog, so it does not stay up; loaded, clicked,
     * impression and displayed events change nothing.
     */
    class InterstitialAdCallback implements InterstitialAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            dismissAdDialog();
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onAdDismissed();
            dismissAdDialog();
        }
    }
}
