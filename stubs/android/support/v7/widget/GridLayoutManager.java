// Stand-in for the support library's GridLayoutManager: it tells the RecyclerView stand-in
// to put the items in rows of spanCount columns that scroll up and down.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class GridLayoutManager extends LinearLayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, LinearLayout.VERTICAL, false);
        this.spanCount = spanCount;
    }

    @Override
    ViewGroup createItemGroup(Context context) {
        GridLayout items = new GridLayout(context);
        items.setColumnCount(spanCount);
        return items;
    }
}
