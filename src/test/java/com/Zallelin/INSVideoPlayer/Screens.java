/*
 * Shared helpers for the list-screen tests. setUp must run first, because it creates the
 * single-thread executor that AsyncTasks are routed through, and settle waits on that same
 * executor. Called earlier, settle meets a null field and fails with an AssertionError. list, row
 * and rowTitled measure and lay out the RecyclerView at a fixed 1080 by 4000 so its rows exist
 * without a window.
 */
package com.Zallelin.INSVideoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Test helper for the list screens: storage grant, AsyncTasks on one known thread, settling, rows. */
final class Screens {
    /**
     * Replaced by each setUp call; settle submits to whichever executor the latest call created.
     */
    private static ExecutorService background;

    /** Grants storage (unless told not to) and routes AsyncTasks to a background thread the tests can wait for. */
    static void setUp(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A single thread runs tasks one at a time in submit order, which is what lets settle wait
        // for all earlier tasks.
        background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DeviceMedia.install();
    }

    /** Runs background tasks, the main looper and its delayed posts (reloads, frames) until quiet. */
    static void settle() {
        try {
            // Several rounds are needed because one round can start more work: a finished task
            // posts to the main looper, and that post can start another task or filter.
            for (int i = 0; i < 4; i++) {
                // An empty task returns from get() only after every task queued before it on the
                // single thread has finished.
                background.submit(() -> { }).get();
                Thread.sleep(20); // lets a Filter's own thread publish
                // 600 ms of looper time covers delayed reloads and frame posts that the finished
                // tasks scheduled.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
        } catch (Exception e) {
            // Interrupted or failed waits become AssertionError so callers need no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** Types query into the toolbar's search action view and lets the filter publish. */
    static void search(Activity activity, String query) {
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        settle();
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Exact specs make the RecyclerView bind and lay out rows without a window; the 4000 px
        // height leaves room for rows further down.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(Activity activity, int listId, int position) {
        // Returns the item view for an adapter position; if that row was not laid out, the view
        // holder is null and this throws.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void clickInDialog(int id) {
        dialogView(id).performClick();
        settle();
    }

    /** The row whose TextView titleId reads title. */
    static View rowTitled(Activity activity, int listId, int titleId, String title) {
        RecyclerView list = list(activity, listId);
        // Only laid-out children are searched, and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), titleId).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
