/*
 * A minimal host activity for the file browser page. When started with a tab_uri extra, it builds
 * one page fragment and adds it over the content view. The fragment's arguments carry the tab
 * name, the uri and a fixed loader id. The page then reports back through the listener callbacks:
 * creation and destruction change livePages, and setTabName sets the window title. The tests read
 * livePages, page and the title to see what the page told its host.
 */
package obbetra.filexpertcore;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.relex.viewpagerheaderscrolldemo.listener.BundleProvider;
import me.relex.viewpagerheaderscrolldemo.listener.ScrollableFragmentListener;
import me.relex.viewpagerheaderscrolldemo.tools.ViewPagerHeaderHelper;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.adapter.FileAdapter;

/**
 * README's library example: a host activity showing the file list page on the account that
 * DropboxLoginActivity's result names (extras tab_name and tab_uri).
 */
public class ExampleBrowserActivity extends BaseActivity implements ScrollableFragmentListener {
    /**
     * Holds the loader ids of live pages, in creation order; each destroy callback removes one
     * occurrence of its id.
     */
    public final List<Integer> livePages = new ArrayList<>();
    public FileBrowserFragment page;

    public static class DropboxFilesFragment extends FileBrowserFragment {
        @Override
        public RecyclerView.Adapter createAdapter() {
            return new FileAdapter(getActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without tab_uri, for example when started with no extras, no page is added and page
        // stays null.
        if (getIntent().hasExtra("tab_uri")) {
            Bundle args = new Bundle();
            args.putString("tab_name", getIntent().getStringExtra("tab_name"));
            args.putString("tab_uri", getIntent().getStringExtra("tab_uri"));
            args.putInt("loader_id", 1);
            page = new DropboxFilesFragment();
            page.setArguments(args);
            getFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }

    @Override
    public void onFragmentCreated(BundleProvider fragment, int loaderId) {
        livePages.add(loaderId);
    }

    @Override
    public void onFragmentDestroyed(BundleProvider fragment, int loaderId) {
        // The cast to Integer makes List.remove(Object) remove the value rather than the element
        // at index loaderId.
        livePages.remove((Integer) loaderId);
    }

    @Override
    public void setTabName(String tabName) {
        setTitle(tabName);
    }

    @Override
    public FileBrowserFragment getCurrentPageHelper() {
        return page;
    }

    @Override
    public Class<? extends BaseActivity> getMainActivityClass() {
        return getClass();
    }

    // Hooks of BaseActivity that this host leaves empty.
    @Override public void showPage(FileBrowserFragment fragment) { }
    @Override public void showPageWithAnimation(FileBrowserFragment fragment, boolean selectMode) { }
    @Override public void setLoading(boolean isLoading) { }
    @Override public void setLoadingState(boolean showPathBar, boolean showCount) { }
    @Override public void initViews() { }
    @Override public void initData() { }
    @Override public ViewPagerHeaderHelper getScrollHelper() { return null; }
}
