// Stand-in for the support library's android.support.v7.widget.GridLayoutManager (recyclerview-v7,
// not served): a LinearLayoutManager that puts spanCount items side by side in each row.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int spans() { return spanCount; }
}
