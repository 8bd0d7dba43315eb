/*
 * Adds item click and long-click callbacks to a RecyclerView. Instances are made only through
 * from(), which stores the instance as a tag on the RecyclerView and returns it again on later
 * calls, so each RecyclerView has one. When a child view attaches, the attach listener gives it
 * the shared click and long-click listeners, but only for callbacks already set at that moment. On
 * a click, the listener looks up the child's layout position and passes it with the RecyclerView
 * and the view to the callback. So set callbacks before the rows attach, or rows already on screen
 * get no listener until they attach again.
 */
package app.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Zallelin.INSVideoPlayer.R;

public class ItemClickSupport {

    public final RecyclerView recyclerView;
    private RecyclerView.OnChildAttachStateChangeListener attachListener;
    public ItemClickSupport.OnItemClickListener onItemClickListener;
    public ItemClickSupport.OnItemLongClickListener onItemLongClickListener;
    /**
     * One click listener and one long-click listener serve every row; each finds its row's
     * position from the clicked view when it runs.
     */
    public View.OnClickListener clickListener = new ItemClickSupport.ClickListener();
    public View.OnLongClickListener longClickListener = new ItemClickSupport.LongClickListener();

    private ItemClickSupport(final RecyclerView recyclerView) {
        this.attachListener = new ItemClickSupport.AttachListener();
        this.recyclerView = recyclerView;
        // The tag key is a resource id, which keeps it apart from other keyed tags. from() reads
        // the same key, so a repeat call returns this instance and does not add a second attach
        // listener.
        this.recyclerView.setTag(R.drawable.material_ic_calendar_black_24dp, this);
        this.recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public static ItemClickSupport from(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.drawable.material_ic_calendar_black_24dp);
        if (support == null) {
            support = new ItemClickSupport(view);
        }

        return support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    class AttachListener implements RecyclerView.OnChildAttachStateChangeListener {
        AttachListener() {
        }

        /**
         * A view attached before a callback is set keeps no listener until it is detached and
         * attached again, for example when scrolled off and back.
         */
        public void onChildViewAttachedToWindow(View view) {
            if (ItemClickSupport.this.onItemClickListener != null) {
                view.setOnClickListener(ItemClickSupport.this.clickListener);
            }

            if (ItemClickSupport.this.onItemLongClickListener != null) {
                view.setOnLongClickListener(ItemClickSupport.this.longClickListener);
            }

        }

        public void onChildViewDetachedFromWindow(View view) {
        }
    }

    class LongClickListener implements View.OnLongClickListener {
        LongClickListener() {
        }

        /**
         * Returning false reports the long press as not consumed when no long-click callback is
         * set.
         */
        public boolean onLongClick(View view) {
            if (ItemClickSupport.this.onItemLongClickListener == null) {
                return false;
            } else {
                int holderPosition = ItemClickSupport.this.recyclerView.getChildLayoutPosition(view);
                return ItemClickSupport.this.onItemLongClickListener.onItemLongClicked(ItemClickSupport.this.recyclerView, holderPosition, view);
            }
        }
    }

    class ClickListener implements View.OnClickListener {
        ClickListener() {
        }

        public void onClick(View view) {
            if (ItemClickSupport.this.onItemClickListener != null) {
                // getChildLayoutPosition gives RecyclerView.NO_POSITION (-1) for a view that is
                // not laid out as a child, so callbacks may receive -1.
                int holderPosition = ItemClickSupport.this.recyclerView.getChildLayoutPosition(view);
                ItemClickSupport.this.onItemClickListener.onItemClicked(ItemClickSupport.this.recyclerView, holderPosition, view);
            }

        }
    }


    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

}
