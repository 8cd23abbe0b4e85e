// Stand-in for the support library's android.support.v7.widget.DefaultItemAnimator (recyclerview-v7,
// not served). The stand-in RecyclerView rebinds its items on every change without animation, as the
// library does on notifyDataSetChanged.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
