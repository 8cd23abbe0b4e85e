package obbetra.filexpertcore.widgets.girdview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The file list of a page; its layout manager (list or grid) is set by FileBrowserFragment.
 */
public class VerticalGridView extends RecyclerView {
    public VerticalGridView(Context context, AttributeSet attrs) {
        // Only the layout-inflation constructor exists, so building it in code needs attrs.
        super(context, attrs);
    }
}
