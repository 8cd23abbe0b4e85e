// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (recyclerview-v7,
// not served), with the obfuscated names the code calls: a(int) = setOrientation,
// i() = findFirstVisibleItemPosition. The stand-in RecyclerView lays its items out top to bottom.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    int orientation = 1;

    public LinearLayoutManager(Context context) { }

    public void a(int orientation) { this.orientation = orientation; }

    /** The adapter position of the first item shown, or -1 when none is. */
    public int i() { return owner == null ? -1 : owner.firstVisiblePosition(); }
}
