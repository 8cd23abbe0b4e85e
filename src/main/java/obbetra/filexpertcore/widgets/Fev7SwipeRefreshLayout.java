/*
 * A swipe refresh layout whose pull-to-refresh gesture can be switched on or off.
 */
package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe refresh that a page can switch off (FileBrowserFragment.isRefreshEnabled).
 */
public class Fev7SwipeRefreshLayout extends SwipeRefreshLayout {
    public Fev7SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing false disables the layout, so a pull no longer starts a refresh. Passing true
     * restores it.
     */
    public void setNeedRefresh(boolean needRefresh) {
        setEnabled(needRefresh);
    }
}
