/*
 * Lists the .mp4 files in a fixed status folder on a background task, shows them in a
 * RecyclerView, and opens MainActivity when an item is tapped. onCreate picks the night mode,
 * styles the toolbar title, sets statusPath only when the checked package is installed and
 * enabled, then starts LoadVideosTask. That task resets the lists on the UI thread, fills
 * videoList and the static videoInfoList in the same order on a worker thread, and then either
 * binds the adapter or shows the empty view. A tap hands the static videoInfoList to
 * MainActivity's static field and also sends it as an extra; isNavigating blocks repeat taps until
 * onResume.
 */
package com.Zallelin.INSVideoPlayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.util.MediaUtils;
import com.Zallelin.INSVideoPlayer.util.RecentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.helpers.StatusAdapter;
import app.helpers.FormatUtils;
import app.helpers.ItemClickSupport;

public class StatusActivity extends AppCompatActivity {
    /**
     * Adapter items, filled in the background in step with videoInfoList, so a list position
     * indexes both lists.
     */
    ArrayList<RecentItem> videoList = new ArrayList<>();
    LinearLayout bannerLayout, ll_no_video;
    RecyclerView recentRecycler;
    MaterialProgressBar progressBar;
    Toolbar toolbar;
    /**
     * An empty string means there is no folder to read; the background step and the post-execute
     * step both return early on it.
     */
    String statusPath = "";
    /**
     * Replaced with a new list at the start of each load rather than cleared, so a list already
     * handed to MainActivity keeps its entries.
     */
    public static ArrayList<HashMap<String, String>> videoInfoList = new ArrayList<HashMap<String, String>>();
    /**
     * Set by the first tap and cleared in onResume, so a second tap before coming back cannot
     * start another MainActivity.
     */
    public boolean isNavigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout inflates under the chosen mode.
        if (PreferenceManager.Get().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_status);
        ll_no_video = findViewById(R.id.ll_no_video);
        progressBar = findViewById(R.id.progress_button);
        bannerLayout = findViewById(R.id.facebook_banner);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Finds the toolbar TextView whose text equals the activity title and gives it the
            // bold asset font, white colour and size 20; the loop stops at the first match.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView txtView = (TextView) view;
                    Typeface typeface = Typeface.createFromAsset(getAssets(), this.getString(R.string.bold));
                    if (txtView.getText().equals(getTitle())) {
                        txtView.setTypeface(typeface);
                        txtView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        txtView.setTextSize(20);
                        break;
                    }
                }
            }
            getSupportActionBar().setTitle("Whatsapp Status Video");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new BackClickListener());
        // When the package is missing or disabled, statusPath stays empty; the task then loads
        // nothing, and onPostExecute only hides the progress bar.
        if (isPackageEnabled("com.whatsapp")) {
            statusPath = "/storage/emulated/0/WhatsApp/Media/.Statuses/";
        } else {
            Toast.makeText(this, "App is not available", Toast.LENGTH_SHORT).show();
        }
        recentRecycler = findViewById(R.id.recent_recycle);
        loadVideos();
        // The listener is attached while the load is still running; the adapter it clicks on is
        // set later in onPostExecute.
        ItemClickSupport.from(recentRecycler).setOnItemClickListener(new VideoClickListener());
    }

    /**
     * getPackageInfo throws NameNotFoundException for an uninstalled package, which gives false;
     * an installed package gives its enabled flag.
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

    public void loadVideos() {
        new LoadVideosTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms taps after returning from MainActivity.
        isNavigating = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class VideoClickListener implements ItemClickSupport.OnItemClickListener {
        VideoClickListener() {
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
            if (!isNavigating) {
                isNavigating = true;
                // MainActivity's static list ends up as this same static list object, not a copy.
                MainActivity.videoList = new ArrayList<>();
                MainActivity.videoList = videoInfoList;
                Intent intent = new Intent(StatusActivity.this, MainActivity.class);
                // The position indexes videoInfoList too, because videoList and videoInfoList are
                // filled in the same loop, in the same order.
                intent.putExtra("path", videoInfoList.get(position).get("path"));
                intent.putExtra("position", position);
                // The whole list of info maps also travels as the serializable "pathList" extra.
                intent.putExtra("pathList", videoInfoList);
                startActivity(intent);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
     * thread, so the lists are reset before they are filled and read after.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            if (statusPath.equals(""))
                return null;
            File file = new File(statusPath);
            if (!file.exists()) {
                return null;
            }
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                // Takes the text from the last dot and compares it exactly, so "a.mp4" matches but
                // "a.MP4" does not; the title is cut at the first dot, so "clip.v2.mp4" shows as
                // "clip".
                if (listFiles[i].getAbsolutePath().substring(listFiles[i].getAbsolutePath().lastIndexOf(".")).equals(".mp4")) {
                    String name = listFiles[i].getName();
                    videoList.add(new RecentItem("", listFiles[i].getAbsolutePath(), name.substring(0, name.indexOf("."))));
                    // Each info map gets the path and the file size formatted by FormatUtils; the
                    // other arguments are null.
                    videoInfoList.add(MediaUtils.createVideoInfoWithDuration(null, listFiles[i].getAbsolutePath(), null, null, FormatUtils.formatSize(new File(listFiles[i].getAbsolutePath()).length()), null));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The progress bar is hidden whatever the outcome.
            progressBar.setVisibility(View.GONE);
            if (statusPath.equals(""))
                return;
            File file = new File(statusPath);
            // A non-empty list gets a vertical layout and the adapter, then returns. An empty
            // folder hides the list, shows the empty view and falls through to the toast. A
            // missing folder only gets the toast.
            if (file.exists()) {
                if (videoList.size() > 0) {
                    recentRecycler.setLayoutManager(new LinearLayoutManager(StatusActivity.this, RecyclerView.VERTICAL, false));
                    recentRecycler.setAdapter(new StatusAdapter(StatusActivity.this, videoList));
                    return;
                }
                recentRecycler.setVisibility(View.GONE);
                ll_no_video.setVisibility(View.VISIBLE);
            }
            Toast.makeText(StatusActivity.this, "Status Not", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // A new list, as described at the field, while videoList is simply cleared.
            videoInfoList = new ArrayList<>();
            videoList.clear();
        }
    }
}
