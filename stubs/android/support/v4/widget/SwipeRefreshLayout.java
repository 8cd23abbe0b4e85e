// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout (support-v4, not
// served). A FrameLayout around one scrolling child: pulling down while the child is at its top, by
// more than the trigger distance, starts a refresh (shows a spinner at the progress offset and calls
// the listener's onRefresh) until setRefreshing(false).
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private final ProgressBar spinner;
    private final int touchSlop, triggerDistance;
    private boolean refreshing, pulling;
    private float downY;

    public SwipeRefreshLayout(Context context) { this(context, null); }
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    /** Colours the spinner with the first of the given colour resources. */
    public void setColorScheme(int... colorResIds) {
        if (colorResIds.length > 0)
            spinner.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
    }

    /** The spinner is shown at the end offset, in pixels from the top. */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        ((LayoutParams) spinner.getLayoutParams()).topMargin = end;
        spinner.requestLayout();
    }

    /**
     * Shows or hides the spinner at once, without the library's animation.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        spinner.bringToFront();
    }

    public boolean isRefreshing() { return refreshing; }

    /** Whether the content (the first child other than the spinner) can still scroll up. */
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != spinner) return getChildAt(i).canScrollVertically(-1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled() || refreshing || canChildScrollUp()) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getY() - downY > touchSlop) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (!isEnabled() || refreshing || canChildScrollUp()) return false;
        if (action == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (action == MotionEvent.ACTION_UP && e.getY() - downY > triggerDistance) {
            setRefreshing(true);
            if (listener != null) listener.onRefresh();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) pulling = false;
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
