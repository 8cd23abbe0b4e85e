/*
 * Records where a FileBrowserFragment's list came to rest. When scrolling goes idle with a
 * FileAdapter, it notifies the adapter and stores the first visible item index both in the
 * fragment and on the navigator's current page. It reads the fragment's package-private fields, so
 * it must stay in that package.
 */
package obbetra.filexpertcore;

import android.support.v7.widget.RecyclerView;

import obbetra.filexpertcore.adapter.FileAdapter;

class ScrollPositionListener extends RecyclerView.OnScrollListener {
    final FileBrowserFragment fragment;

    ScrollPositionListener(FileBrowserFragment target) {
        super();
        this.fragment = target;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 滚动停止时记录当前位置
        if (newState == RecyclerView.SCROLL_STATE_IDLE && this.fragment.adapter instanceof FileAdapter) {
            FileAdapter fileAdapter = (FileAdapter) this.fragment.adapter;
            fileAdapter.onScrollIdle();
            // Grid mode reads gridManager, which setupRecyclerView never creates; list mode reads
            // linearManager.
            if (fileAdapter.isGridMode()) {
                this.fragment.scrollPosition = this.fragment.gridManager.findFirstVisibleItemPosition();
                this.fragment.navigator.setCurrentPosition(this.fragment.scrollPosition);
            } else {
                this.fragment.scrollPosition = this.fragment.linearManager.findFirstVisibleItemPosition();
                this.fragment.navigator.setCurrentPosition(this.fragment.scrollPosition);
            }

        }
    }
}
