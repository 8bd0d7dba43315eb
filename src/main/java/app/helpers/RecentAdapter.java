/*
 * Lists recent videos from RecentItem records. Each row shows a Glide thumbnail loaded from the
 * record's file path, the file name as the title, the file size, and the stored duration text. The
 * row's more button opens a delete dialog. Confirming it deletes the record through
 * RecentDatabaseHelper by its id, removes the entry from the list and refreshes all rows, and asks
 * a RecentActivity context to reload. The adapter holds the caller's own list object, so a removal
 * here also changes that list.
 */
package app.helpers;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.R;
import com.Zallelin.INSVideoPlayer.RecentActivity;
import com.Zallelin.INSVideoPlayer.util.RecentDatabaseHelper;
import com.Zallelin.INSVideoPlayer.util.RecentItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {


    Context context;
    /**
     * The empty list is replaced by the constructor's argument, which must not be null or
     * getItemCount fails.
     */
    ArrayList<RecentItem> items = new ArrayList<>();
    RecentDatabaseHelper db;

    public RecentAdapter(Context context, ArrayList<RecentItem> items) {
        this.items = items;
        this.context = context;
        db = new RecentDatabaseHelper(context);
    }

    @NonNull
    @Override
    public RecentAdapter.RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView itself.
        return new RecentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false));


    }


    /**
     * The position is fixed when the row is bound. After a delete, notifyDataSetChanged rebinds
     * the rows, so each row gets a new listener with its new position.
     */
    class MoreClickListener implements View.OnClickListener {
        final int position;

        MoreClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.delete_dialog);
            LinearLayout deleteButton = dialog.findViewById(R.id.delele_button);
            deleteButton.setOnClickListener(new DeleteClickListener(dialog));
            LinearLayout cancelButton = dialog.findViewById(R.id.cancle_button);
            cancelButton.setOnClickListener(new CancelClickListener(dialog));
            // The transparent window background leaves only the dialog layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }

        class DeleteClickListener implements View.OnClickListener {
            final Dialog dialog;

            DeleteClickListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // The record id must be read before the entry is removed; removing first would
                // shift the list and delete the next entry's record instead.
                db.deleteRecent(items.get(position).getRecentId());
                items.remove(position);
                // A full refresh is used because the positions of every later row change after the
                // removal.
                notifyDataSetChanged();
                dialog.dismiss();
                if (context instanceof RecentActivity) {
                    ((RecentActivity) context).loadVideos();
                }
            }
        }

        class CancelClickListener implements View.OnClickListener {
            final Dialog dialog;

            CancelClickListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecentAdapter.RecentViewHolder holder, final int position) {
        // A path whose file no longer exists still binds; File.length then returns 0, so the size
        // line shows a zero size.
        Uri myUri = Uri.fromFile(new File(items.get(position).getRecentPath()));
        Glide.with(context).load(myUri).into(holder.thumbnail);
        File videoFile = new File(items.get(position).getRecentPath());
        String videoName = videoFile.getName();
        // Title is the file name up to its first dot, e.g. "clip.final.mp4" shows "clip"; a name
        // without a dot shows whole.
        String videoTitleWithoutFormat = FormatUtils.formatTitle(videoName);
        holder.title.setText(videoTitleWithoutFormat);
        File file = new File(items.get(position).getRecentPath());
        long length = file.length();
        String size = FormatUtils.formatSize(length);
        holder.time.setText("Size : " + size);
        // The subtitle shows the stored duration text, not the video length.
        holder.subtitle.setText(items.get(position).getDuration());
        // Each bind sets a new listener, replacing the one from the row's previous position.
        holder.moreButton.setOnClickListener(new MoreClickListener(position));

    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        TextView subtitle;
        TextView title;
        TextView time;
        public ImageView moreButton;

        public RecentViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.galleryImage);
            this.subtitle = itemView.findViewById(R.id.tvSrtList);
            this.title = itemView.findViewById(R.id.tvVideoTitle);
            this.time = itemView.findViewById(R.id.tvVideoTime);
            this.moreButton = itemView.findViewById(R.id.more);
        }


    }
}
