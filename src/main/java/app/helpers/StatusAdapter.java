/*
 * Lists video files as rows with a Glide thumbnail, the file name as the title, the file size and
 * the playback length. The length is found by opening the file with MediaPlayer on every bind. The
 * more button opens a dialog whose confirm action deletes the file from storage, not a database
 * record. Only when the delete succeeds is the entry removed from the list, and a StatusActivity
 * context is then asked to reload. countItems, bindItem and newViewHolder give the same results as
 * getItemCount, onBindViewHolder and onCreateViewHolder. The adapter holds the caller's list
 * object, so removals change that list too.
 */
package app.helpers;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.R;
import com.Zallelin.INSVideoPlayer.StatusActivity;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    Context context;
    ArrayList<RecentItem> items = new ArrayList<>();

    public StatusAdapter(Context context, ArrayList<RecentItem> items) {
        this.items = items;
        this.context = context;
        new RecentDatabaseHelper(context);
    }

    public int countItems() {
        return this.items.size();
    }


    /**
     * Fills a holder the same way onBindViewHolder does, duration lookup included.
     */
    public void bindItem(StatusAdapter.StatusViewHolder holder, int position) {
        Uri myUri = Uri.fromFile(new File(items.get(position).getRecentPath()));
        Glide.with(context).load(myUri).into(holder.thumbnail);
        File videoFile = new File(items.get(position).getRecentPath());
        String videoName = videoFile.getName();
        String videoTitleWithoutFormat = FormatUtils.formatTitle(videoName);
        holder.title.setText(videoTitleWithoutFormat);
        // The plain path is parsed as a URI for MediaPlayer, while the thumbnail and size use a
        // file URI and a File.
        Uri uri = Uri.parse(items.get(position).getRecentPath());
        // A player is opened only to read the duration and released at once, so no playback
        // resources stay held per row. A file the media framework cannot open gives no player
        // and shows a zero duration.
        MediaPlayer mp = MediaPlayer.create(context, uri);
        int totalDurationInMil = mp == null ? 0 : mp.getDuration();
        if (mp != null) mp.release();
        // The int goes through its decimal text only to become a long; for example 90500 ms stays
        // 90500 before formatting.
        String totalTime = FormatUtils.formatDuration(Long.parseLong(String.valueOf(totalDurationInMil)));

        File file = new File(items.get(position).getRecentPath());
        long length = file.length();
        String size = FormatUtils.formatSize(length);
        holder.time.setText("Size : " + size);
        holder.subtitle.setText("" + totalTime);
        holder.moreButton.setOnClickListener(new StatusMoreListener(position));

    }

    /**
     * Builds the same row view as onCreateViewHolder.
     */
    public StatusAdapter.StatusViewHolder newViewHolder(ViewGroup parent, int viewType) {

        return new StatusAdapter.StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false));

    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    @Override
    public StatusAdapter.StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new StatusAdapter.StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull StatusAdapter.StatusViewHolder holder, int position) {
        // Opening a player here means the length is read again each time a row is rebound, for
        // example after scrolling back to it.
        Uri myUri = Uri.fromFile(new File(items.get(position).getRecentPath()));
        Glide.with(context).load(myUri).into(holder.thumbnail);
        File videoFile = new File(items.get(position).getRecentPath());
        String videoName = videoFile.getName();
        String videoTitleWithoutFormat = FormatUtils.formatTitle(videoName);
        holder.title.setText(videoTitleWithoutFormat);
        Uri uri = Uri.parse(items.get(position).getRecentPath());
        MediaPlayer mp = MediaPlayer.create(context, uri);
        int totalDurationInMil = mp == null ? 0 : mp.getDuration();
        if (mp != null) mp.release();
        // An unreadable file reaches formatDuration as 0 ms.
        String totalTime = FormatUtils.formatDuration(Long.parseLong(String.valueOf(totalDurationInMil)));

        File file = new File(items.get(position).getRecentPath());
        long length = file.length();
        String size = FormatUtils.formatSize(length);
        holder.time.setText("Size : " + size);
        holder.subtitle.setText("" + totalTime);
        holder.moreButton.setOnClickListener(new StatusMoreListener(position));

    }

    /**
     * Holds the row position from bind time; a rebind after notifyDataSetChanged gives each row a
     * new listener with its current position.
     */
    class StatusMoreListener implements View.OnClickListener {
        final int position;

        StatusMoreListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The file is resolved when the dialog opens, so confirming deletes the file that was
            // at this position then.
            File file = new File(items.get(position).getRecentPath());
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.delete_dialog);
            LinearLayout deleteButton = dialog.findViewById(R.id.delele_button);
            deleteButton.setOnClickListener(new DeleteConfirmListener(file, dialog));
            LinearLayout cancelButton = dialog.findViewById(R.id.cancle_button);
            cancelButton.setOnClickListener(new CancelListener(dialog));
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }

        class DeleteConfirmListener implements View.OnClickListener {
            final File file;
            final Dialog dialog;

            DeleteConfirmListener(File file, Dialog dialog) {
                this.file = file;
                this.dialog = dialog;
            }

            /**
             * Three outcomes. If the file is deleted, the row is removed and the screen reloads.
             * If the delete fails, the row stays and only a message is shown. If the file is
             * missing, the list is left unchanged and the screen reloads.
             */
            @Override
            public void onClick(View v) {
                try {
                    String path = file.getAbsolutePath();
                    File fileDelete = new File(path);
                    // When the file is already gone, the user is told, the dialog closes and the
                    // screen reloads without it.
                    if (fileDelete.exists()) {
                        // File.delete returns false without throwing, for example for a non-empty
                        // directory or a file it has no permission to remove.
                        if (fileDelete.delete()) {
                            Toast.makeText(context, "file Deleted :" + path, Toast.LENGTH_SHORT).show();
                            // The list entry is removed only after the file is really gone, so the
                            // list never drops a file that still exists.
                            items.remove(position);
                            notifyDataSetChanged();
                            if (context instanceof StatusActivity) {
                                ((StatusActivity) context).loadVideos();
                            }
                        } else {
                            Toast.makeText(context, "file not Deleted :" + path, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes whether or not the delete succeeded.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "file not found :" + path, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        if (context instanceof StatusActivity) {
                            ((StatusActivity) context).loadVideos();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are printed and dropped; one thrown before dismiss leaves the
                    // dialog open.
                    e.printStackTrace();
                }


            }
        }

        class CancelListener implements View.OnClickListener {
            final Dialog dialog;

            CancelListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Row views are found once per holder and reused for each row bound to it.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        TextView subtitle;
        TextView title;
        TextView time;
        public ImageView moreButton;


        public StatusViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.galleryImage);
            this.moreButton = itemView.findViewById(R.id.more);
            this.subtitle = itemView.findViewById(R.id.tvSrtList);
            this.title = itemView.findViewById(R.id.tvVideoTitle);
            this.time = itemView.findViewById(R.id.tvVideoTime);

        }


    }

}
