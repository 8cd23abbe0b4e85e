// Stand-in for the support library's android.support.v7.widget.RecyclerView (recyclerview-v7, not
// served). A small working list: it creates (or reuses) and binds one ViewHolder per adapter item,
// lays the items out top to bottom in the layout manager's columns, scrolls by dragging, and rebinds
// on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Unlike the library, which creates and binds holders only for the items on screen, this stub
 * binds and attaches a holder for every adapter item, and scrolling only shifts the whole laid-out
 * content.
 */
public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;

    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator;
    private RecyclerListener recyclerListener;
    private OnScrollListener scrollListener;
    private final RecycledViewPool pool = new RecycledViewPool();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final int touchSlop;
    private int scrollState, lastY, contentHeight;

    public RecyclerView(Context context) { this(context, null); }
    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.owner = null;
        for (ViewHolder h : holders) recycle(h);
        holders.clear();
        removeAllViews();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) adapter.owner = this;
        rebind();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        if (layout != null) layout.owner = this;
        requestLayout();
    }

    /**
     * The animator is stored but never used in this stub; in the library it runs the item add,
     * remove, move and change animations.
     */
    public void setItemAnimator(ItemAnimator animator) { this.itemAnimator = animator; }
    public void setRecyclerListener(RecyclerListener listener) { this.recyclerListener = listener; }
    public void setOnScrollListener(OnScrollListener listener) { this.scrollListener = listener; }
    public RecycledViewPool getRecycledViewPool() { return pool; }

    /** Binds every item again, reusing the shown holders of the same view type, then the pool's. */
    void rebind() {
        ArrayList<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int p = 0; p < count; p++) {
            int type = adapter.getItemViewType(p);
            ViewHolder h = null;
            for (int i = 0; i < old.size() && h == null; i++)
                if (old.get(i).itemViewType == type) h = old.remove(i);
            if (h == null) h = pool.get(type);
            if (h == null) {
                h = adapter.onCreateViewHolder(this, type);
                h.itemViewType = type;
            }
            h.position = p;
            adapter.onBindViewHolder(h, p);
            holders.add(h);
            addView(h.itemView);
        }
        for (ViewHolder h : old) recycle(h);
    }

    private void recycle(ViewHolder h) {
        if (recyclerListener != null) recyclerListener.onViewRecycled(h);
        if (adapter != null) adapter.onViewRecycled(h);
        h.position = -1;
        pool.put(h);
    }

    int firstVisiblePosition() {
        for (ViewHolder h : holders)
            if (h.itemView.getBottom() > getScrollY()) return h.position;
        return -1;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        contentHeight = 0;
        if (layout != null) {
            int spans = layout.spans(), cell = width / spans, rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), 0, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                if (i % spans == spans - 1 || i == getChildCount() - 1) {
                    contentHeight += rowHeight;
                    rowHeight = 0;
                }
            }
        }
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) return;
        int spans = layout.spans(), cell = (r - l) / spans, top = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % spans) * cell;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spans == spans - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        scrollByClamped(0);
    }

    @Override
    protected int computeVerticalScrollRange() { return contentHeight; }

    private void scrollByClamped(int dy) {
        int to = Math.max(0, Math.min(Math.max(0, contentHeight - getHeight()), getScrollY() + dy));
        int moved = to - getScrollY();
        if (moved == 0) return;
        scrollTo(0, to);
        if (scrollListener != null) scrollListener.onScrolled(this, 0, moved);
    }

    private void setScrollState(int state) {
        scrollState = state;
        if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
    }

    /** Dragging (state 1) starts past the touch slop and scrolls; lifting the finger makes it idle (0). */
    private boolean drag(MotionEvent e) {
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != 1 && Math.abs(lastY - y) > touchSlop) {
                    setScrollState(1);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (scrollState == 1) {
                    scrollByClamped(lastY - y);
                    lastY = y;
                }
                break;
            // Lifting the finger always goes straight to idle here, with no fling; in the library
            // a fast drag can keep scrolling in the settling state (2) before it turns idle.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState != SCROLL_STATE_IDLE) setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return scrollState == 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) { return drag(e); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }
        public void onViewRecycled(VH holder) { }

        public final void notifyDataSetChanged() {
            if (owner != null) owner.rebind();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1, itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView owner;

        int spans() { return 1; }
    }

    public static abstract class ItemAnimator {
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) { }
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
    }

    public interface RecyclerListener {
        void onViewRecycled(ViewHolder holder);
    }

    public static class RecycledViewPool {
        private final SparseArray<ArrayList<ViewHolder>> scrap = new SparseArray<>();

        /** Drops every cached holder. */
        public void clear() { scrap.clear(); }

        void put(ViewHolder h) {
            ArrayList<ViewHolder> list = scrap.get(h.itemViewType);
            if (list == null) scrap.put(h.itemViewType, list = new ArrayList<>());
            if (list.size() < 5) list.add(h);
        }

        ViewHolder get(int viewType) {
            ArrayList<ViewHolder> list = scrap.get(viewType);
            return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        }
    }
}
