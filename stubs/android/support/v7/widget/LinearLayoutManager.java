// Stand-in for the support library's LinearLayoutManager: it tells the RecyclerView
// stand-in to put the items in one scrolling row or column.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    // The group that holds the items.
    ViewGroup createItemGroup(Context context) {
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(orientation);
        return items;
    }
}
