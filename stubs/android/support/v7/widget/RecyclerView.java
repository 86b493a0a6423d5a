// Stand-in for the support library's RecyclerView: a plain view group that creates and binds
// a holder for every item at once, laid out by its layout manager in a view that scrolls
// along it. Nothing is recycled.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;
    private final List<ViewHolder> holders = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    private FrameLayout scroller;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Every item is laid out at once, so a fixed size changes nothing here.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    // Called on a list before it is filled; the stand-in has nothing to reset then.
    public void c() {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        fill();
    }

    // Scrolls the item at this position into view.
    public void scrollToPosition(int position) {
        View item = holders.get(position).itemView;
        scroller.scrollTo(item.getLeft(), item.getTop());
    }

    private void fill() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        scroller = layoutManager.orientation == LinearLayoutManager.HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        ViewGroup items = layoutManager.createItemGroup(getContext());
        scroller.addView(items);
        addView(scroller);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(items, 0);
            items.addView(holder.itemView);
            holders.add(holder);
        }
        bindAll();
    }

    private void bindAll() {
        for (int position = 0; position < holders.size(); position++) {
            holders.get(position).position = position;
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    public abstract static class Adapter {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        // Binds every item again.
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bindAll();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }
}
