// Stand-in for android.support.v7.widget.u, the obfuscated name of the support library's
// DefaultItemAnimator (recyclerview-v7, not served). The stand-in RecyclerView rebinds its items
// on every change without animation, as the library does on notifyDataSetChanged.
package android.support.v7.widget;

public class u extends RecyclerView.ItemAnimator {
}
