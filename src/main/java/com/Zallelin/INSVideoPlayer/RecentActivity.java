/*
 * Lists recently played videos. A background AsyncTask reads recent rows from RecentDatabaseHelper
 * and keeps only those whose NAME contains a video path currently in the MediaStore. For each kept
 * row it fills two parallel lists in the same order: recentItems for the adapter and the static
 * videoList of info maps. A tapped position therefore indexes videoList, which is handed to
 * MainActivity. clickLocked blocks repeat taps until onResume clears it.
 */
package com.Zallelin.INSVideoPlayer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.adclass.AdConfigNative;
import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.helpers.RecentAdapter;
import app.helpers.FormatUtils;
import app.helpers.ItemClickSupport;

public class RecentActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Replaced with a new list at the start of every load, so a reference already given to
     * MainActivity.videoList is not changed by a later load.
     */
    public static ArrayList<HashMap<String, String>> videoList = new ArrayList<>();
    ArrayList<String> mediaList = new ArrayList<>();
    RecentDatabaseHelper repository;
    RecyclerView recyclerView;
    ArrayList<RecentItem> recentItems = new ArrayList<>();
    RecentAdapter adapter;
    MaterialProgressBar progressBar;
    LinearLayout ll_ad_layout_recent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global night mode is chosen from the stored flag before the layout is set.
        if (PreferenceManager.Get().isNightMode())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.activity_recent);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Looks for the toolbar's title TextView by comparing each child's text to the activity
        // title, styles it, and stops at the first match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = this.toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(getAssets(), getString(R.string.bold));
                if (textView.getText().equals(getTitle())) {
                    textView.setTypeface(titleFont);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    textView.setTextSize(20.0F);
                    break;
                }
            }
        }
        // The title is replaced only after the loop, so the loop matched against the activity's
        // own title text.
        getSupportActionBar().setTitle("Recent Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ll_ad_layout_recent = findViewById(R.id.ll_ad_layout_recent);

        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        progressBar = findViewById(R.id.progress_button);
        recyclerView = findViewById(R.id.recent_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Runs asynchronously; the RecyclerView has no adapter until onPostExecute sets one.
        loadVideos();

        ItemClickSupport.from(recyclerView).setOnItemClickListener(new ItemClickListener());

        initAd();
    }

    private void initAd()
    {
        AdConfigNative adConfigNative=new AdConfigNative();
        adConfigNative.ShowNativeAd(RecentActivity.this,ll_ad_layout_recent, AdConfigNative.AD_SIZE.NATIVE_SMALL);
    }

    class ItemClickListener implements ItemClickSupport.OnItemClickListener {

        ItemClickListener() {
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
            // Ignore further clicks until the activity resumes again
            if(!clickLocked) {
                // Locked before starting MainActivity, so a second tap during the transition is
                // ignored until onResume.
                clickLocked=true;

                MainActivity.videoList = new ArrayList<>();
                // MainActivity receives the same list object as this activity's videoList, and
                // position indexes it because it was filled in step with recentItems.
                MainActivity.videoList = videoList;
                Intent intent = new Intent(RecentActivity.this, MainActivity.class);
                intent.putExtra("path", videoList.get(position).get("path"));
                intent.putExtra("position", position);
                // The whole list is also sent as a serializable extra, together with the tapped
                // path and position.
                intent.putExtra("pathList", videoList);
                startActivity(intent);
            }
        }
    }

    public void loadVideos() {
        new LoadVideosTask().execute(new String[0]);
    }

    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        private LoadVideosTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Runs on the UI thread before doInBackground, so both lists are reset and the
            // repository exists before the worker reads them.
            videoList = new ArrayList<>();
            repository = new RecentDatabaseHelper(RecentActivity.this);
            recentItems.clear();
        }

        public String doInBackground(String... strings) {
            // Each row is a map with ID, NAME and DUE keys.
            ArrayList<HashMap<String, String>> recentRows = repository.getAllRecent();
            Log.d("DFDF", recentRows.size() + "");

            // Results follow the outer loop, so they come out in the HashSet order of media paths,
            // not in database order.
            mediaList = getVideoPaths();

            // Keep only recent entries whose file is still present in the media store
            for (int i = 0; i < mediaList.size(); i++) {
                for (int j = 0; j < recentRows.size(); j++) {
                    // Matching is by substring: a NAME of "/sdcard/Movies/a.mp4" matches the media
                    // path "/sdcard/Movies/a.mp4". A row is added once for every media path its
                    // NAME contains.
                    if (recentRows.get(j).get("NAME").contains(mediaList.get(i))) {
                        // The size is read from the file on disk; java.io.File.length gives 0 for
                        // a file that cannot be read.
                        String size = FormatUtils.formatSize(new File(recentRows.get(j).get("NAME")).length());
                        recentItems.add(new RecentItem(recentRows.get(j).get("ID"), recentRows.get(j).get("NAME"), recentRows.get(j).get("DUE")));
                        // DUE is passed as the duration argument, alongside the formatted size and
                        // the path.
                        videoList.add(MediaUtils.createVideoInfoWithDuration(null, recentRows.get(j).get("NAME"), null, null, size, recentRows.get(j).get("DUE")));
                    }
                }
            }

            return null;
        }

        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);

            // A new adapter is built from the lists filled by doInBackground, which has finished
            // by the time this runs.
            adapter = new RecentAdapter(RecentActivity.this, recentItems);
            recyclerView.setAdapter(adapter);
        }
    }

    public boolean clickLocked=false;

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps when the user comes back from the player.
        clickLocked=false;
    }

    /**
     * Returns each video DATA path from external storage once, in HashSet order. An empty result,
     * a null cursor or any other failure is caught and logged, the cursor is closed, and the paths
     * gathered so far are returned, possibly none.
     */
    public ArrayList<String> getVideoPaths() {
        // The HashSet drops duplicate paths, and its iteration order is unspecified.
        HashSet<String> videoItemHashSet = new HashSet<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        try {
            cursor.moveToFirst();
            do {
                videoItemHashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }

        return new ArrayList<>(videoItemHashSet);
    }

    class NavigationClickListener implements View.OnClickListener {
        NavigationClickListener() {
        }

        public void onClick(View view) {
            onBackPressed();
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Toolbar home also goes back, and the item is still passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
