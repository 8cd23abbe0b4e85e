// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (recyclerview-v7,
// not served). The stand-in RecyclerView lays its items out top to bottom.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) { }

    /**
     * Only stored: the layout stays vertical whatever is set, unlike the library.
     */
    public void setOrientation(int orientation) { this.orientation = orientation; }

    /** The adapter position of the first item shown, or -1 when none is. */
    public int findFirstVisibleItemPosition() { return owner == null ? -1 : owner.firstVisiblePosition(); }
}
