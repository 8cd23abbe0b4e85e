/*
 * Shows a folder listing in a RecyclerView and lets the user move into folders and back through a
 * path bar. onAttach reads the arguments and seeds two stacks with the root page: pathStack holds
 * the labels shown in the path spinner, and navigator holds the matching uris. Folder clicks push
 * onto both and path bar clicks pop both, so their depths stay equal. onCreateView reads the
 * subclass hooks, wires the views and, when hasParentPath allows, starts a load through the
 * activity's LoaderManager with the adapter as callbacks; onLoadFinished swaps between the list
 * and the empty view. Select mode trades the path bar for a select bar.
 */
package obbetra.filexpertcore;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import me.relex.viewpagerheaderscrolldemo.fragment.ScrollableFragment;

import obbetra.filexpertcore.adapter.FileAdapter;
import obbetra.filexpertcore.adapter.FileOperationListener;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.controller.SelectBarController;
import obbetra.filexpertcore.database.PathResolver;
import obbetra.filexpertcore.utils.AppUtils;
import obbetra.filexpertcore.widgets.FeSpanner;
import obbetra.filexpertcore.widgets.Fev7SwipeRefreshLayout;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

public abstract class FileBrowserFragment extends ScrollableFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, FileOperationListener {

    private PathResolver pathResolver;

    private VerticalGridView recyclerView;

    private RelativeLayout progressLayout;

    public GridLayoutManager gridManager;
    public LinearLayoutManager linearManager;

    /**
     * Pages are pushed with a uri, a label and 0. The current page is what reloadCurrentPath loads
     * and where ScrollPositionListener stores the resting position; the field is package-private
     * so that listener can reach it.
     */
    PageStack navigator;

    private Fev7SwipeRefreshLayout swipeContainer;

    /**
     * Built by createAdapter; package-private so ScrollPositionListener can check whether it is a
     * FileAdapter.
     */
    RecyclerView.Adapter adapter;

    /**
     * Pixel end offset for the refresh indicators, taken from 56dp in initSwipeOffset; it must be
     * set before the refresh layouts are configured.
     */
    private int swipeOffset;
    private boolean needRefresh;
    private boolean showPathBar;
    private boolean selectMode;
    private String tabName;
    private String tabUri;
    private boolean useParent;
    private boolean archive;
    private String filterText;
    private String parentName;
    private int pageLoaderId;

    /**
     * Labels for the path spinner; entry i names the same folder as navigator page i.
     */
    private Stack<String> pathStack;
    private FeSpanner pathSpinner;

    private View selectView;
    private LinearLayout selectLayout;
    private SelectBarController selectBarController;

    private BaseActivity baseActivity;

    private LinearLayout spinnerLayout;
    private RelativeLayout spinnerContainer;

    private LinearLayout countLayout;
    private TextView countLabel;
    private TextView countValue;
    private TextView memoryLabel;
    private TextView memoryValue;

    private RelativeLayout emptyLayout;
    private Fev7SwipeRefreshLayout emptyRefresh;

    private boolean showCount;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Null before onCreateView has run.
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host extends BaseActivity; super.onAttach
        // has already required ScrollableFragmentListener.
        this.baseActivity = (BaseActivity) activity;
        // Both stacks are recreated on every attach, so a reattached fragment starts again at its
        // root page.
        this.navigator = new PageStack();
        this.pathStack = new Stack<>();

        Bundle args = this.getArguments();
        if (args != null) {
            this.tabName = args.getString("tab_name");
            this.tabUri = args.getString("tab_uri");
            this.pageLoaderId = args.getInt("loader_id");
            this.parentName = args.getString("parent_name");
            // When present, parent_name replaces tab_name as the root label; either way the root
            // uri is tab_uri. Without arguments both stacks stay empty.
            if (this.parentName != null) {
                this.pathStack.push(this.parentName);
                this.getNavigator().pushPage(Uri.parse(this.tabUri), this.parentName, 0);
            } else {
                this.pathStack.push(this.tabName);
                this.getNavigator().pushPage(Uri.parse(this.tabUri), this.tabName, 0);
            }
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPageStack(getNavigator());
            ((BaseActivity) activity).setLoading(false);
        }
        // The resolver is created here, but getSortOrder also creates one if it is still
        // missing.
        this.pathResolver = new PathResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. loadFlags and initSwipeOffset fill needRefresh, showPathBar, showCount
        // and swipeOffset, which initEmptyView, initViews and initSwipeRefresh read. setupView
        // needs the recyclerView that initAdapter finds.
        this.useParent = hasParentPath();
        loadFlags();
        initSwipeOffset();

        View container_view = inflater.inflate(Layout.qrh__listview_container, null);
        initProgress(container_view);
        initEmptyView(container_view, inflater);
        initViews(container_view);
        initAdapter(container_view);
        initSwipeRefresh(container_view);
        updateArchiveState();
        setupView();

        if (this.useParent) {
            // The first load only happens when the subclass keeps hasParentPath true.
            this.loadFiles(this.getTabUri(), null, "parent", null, this.getSortOrder());
        }
        this.baseActivity.showPage(this);
        notifyTabName();
        return container_view;
    }

    private void initEmptyView(View container_view, LayoutInflater inflater) {
        this.emptyLayout = (RelativeLayout) container_view.findViewById(IdRes.customview_empty);
        this.emptyRefresh = (Fev7SwipeRefreshLayout) container_view.findViewById(IdRes.empty_file);
        this.emptyRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.emptyRefresh.setProgressViewOffset(false, 0, this.swipeOffset);
        this.emptyRefresh.setOnRefreshListener(this);
        this.emptyRefresh.setNeedRefresh(this.needRefresh);
        addEmptyContent(this.emptyLayout, inflater);
    }

    private void addEmptyContent(RelativeLayout emptyContainer, LayoutInflater inflater) {
        View emptyView = createEmptyView(inflater);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // An override of createEmptyView may return null, and then nothing is added.
        if (emptyView != null)
            emptyContainer.addView(emptyView, params);
    }

    public View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(Layout.default_empty_file, null);
    }

    private void initProgress(View container) {
        this.progressLayout = (RelativeLayout) container.findViewById(IdRes.fragment_progress_dialog);
    }

    /**
     * The default of true makes onCreateView load tabUri at once; a subclass returns false to
     * start without a load.
     */
    public boolean hasParentPath() {
        return true;
    }

    private void initViews(View root_layout) {
        initSelectBar();
        this.spinnerLayout = (LinearLayout) root_layout.findViewById(IdRes.linearlayout_spinner);
        this.spinnerContainer = (RelativeLayout) root_layout.findViewById(IdRes.relative_spinner);
        this.countLayout = (LinearLayout) root_layout.findViewById(IdRes.linearlayout_contain_count);
        this.countLabel = (TextView) root_layout.findViewById(IdRes.tv_count_name);
        this.countValue = (TextView) root_layout.findViewById(IdRes.tv_count);
        this.memoryLabel = (TextView) root_layout.findViewById(IdRes.tv_memory_name);
        this.memoryValue = (TextView) root_layout.findViewById(IdRes.tv_memory_count);
        this.selectLayout = (LinearLayout) root_layout.findViewById(IdRes.linear_layout_select);
        // selectView was built by initSelectBar at the top of this method; the select bar starts
        // hidden until enterSelectMode.
        this.selectLayout.addView(this.selectView);
        this.selectLayout.setVisibility(View.GONE);
        this.pathSpinner = (FeSpanner) root_layout.findViewById(IdRes.path_spinner);
        this.pathSpinner.setOnListItemClickListener(this);
        this.pathSpinner.setDataList(this.pathStack);
        // Falls back to tabName when no arguments seeded the stack.
        this.pathSpinner.setText(this.pathStack.isEmpty() ? this.tabName : this.pathStack.peek());
        this.baseActivity.setLoadingState(showPathBar, showCount);
        if (!this.showPathBar)
            this.spinnerContainer.setVisibility(View.GONE);
        else
            this.spinnerContainer.setVisibility(View.VISIBLE);
        if (!this.showCount)
            this.countLayout.setVisibility(View.GONE);
        else
            this.countLayout.setVisibility(View.VISIBLE);
    }

    private void initSelectBar() {
        this.selectBarController = new SelectBarController(baseActivity, this);
        this.selectView = this.selectBarController.createView();
        // Full screen width by 48dp, both converted to pixels through AppUtils.
        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(AppUtils.getScreenWidth(baseActivity), AppUtils.dpToPx(48, baseActivity));
        this.selectView.setLayoutParams(selectParams);
    }

    private void initSwipeRefresh(View container_view) {
        this.swipeContainer = (Fev7SwipeRefreshLayout) container_view.findViewById(IdRes.swipe_container);
        this.swipeContainer.setOnRefreshListener(this);
        this.swipeContainer.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.swipeContainer.setProgressViewOffset(false, 0, this.swipeOffset);
        this.swipeContainer.setNeedRefresh(this.needRefresh);
    }

    public void updateArchiveState() {
        this.archive = this.tabUri.contains(".zip") || this.tabUri.contains(".rar") || this.tabUri.contains(".7z");
        this.filterText = "";
    }

    public void notifyTabName() {
        // setTabName is called on BaseActivity, but only when the host also implements
        // TabNameListener.
        if (this.baseActivity instanceof TabNameListener) {
            this.baseActivity.setTabName(this.tabName);
        }
    }

    public void setupView() {
        this.setupRecyclerView();
    }

    public void setupRecyclerView() {
        // Only the linear manager is created here and gridManager stays null, so an adapter that
        // reports grid mode needs a subclass to assign gridManager before scrolling stops.
        this.linearManager = new LinearLayoutManager(this.baseActivity);
        this.linearManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.linearManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.getRecycledViewPool().clear();
    }

    public void reloadCurrentPath() {
        try {
            // Reloads the navigator's current page with selection "parent". A
            // NullPointerException, for example from a null current uri reaching uri.toString() in
            // loadFiles, is logged and nothing loads.
            this.loadFiles(this.getNavigator().getCurrentUri(), null, "parent", null, this.getSortOrder());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadFiles(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString("uri", uri.toString());
        args.putStringArray("projection", projection);
        args.putString("selection", selection);
        args.putStringArray("selection_args", selectionArgs);
        args.putString("sortorder", sortOrder);
        try {
            // Destroying first makes initLoader build a new loader with these args; initLoader
            // alone would reuse an existing loader under the same id and ignore the new bundle.
            // The id lives in the activity's LoaderManager, so each page needs its own. An adapter
            // that is not a FileAdapter fails the cast, and the failure is only logged.
            this.baseActivity.getLoaderManager().destroyLoader(this.pageLoaderId);
            this.baseActivity.getLoaderManager().initLoader(this.pageLoaderId, args, (FileAdapter) this.adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter(View containerView) {
        this.recyclerView = (VerticalGridView) containerView.findViewById(IdRes.localfile_recyclerview);
        this.adapter = createAdapter();
        // Only a FileAdapter is wired for operation callbacks and view recycling; other adapters
        // are just displayed.
        if (this.adapter instanceof FileAdapter) {
            FileAdapter fileAdapter = (FileAdapter) this.adapter;
            fileAdapter.setOperationListener(this);
            this.recyclerView.setRecyclerListener(fileAdapter);
        }
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnScrollListener(new ScrollPositionListener(this));
    }

    /**
     * First visible item index, set by ScrollPositionListener each time scrolling stops; 0 before
     * that.
     */
    int scrollPosition;

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public RecyclerView.Adapter createAdapter() {
        // Subclasses override this to supply the list adapter; with this default the list has no
        // adapter.
        return null;
    }

    public boolean exitSelectMode() {
        // Returns true only when select mode was on, so callers can tell whether there was a mode
        // to leave; the adapter's selection and the bars are reset in both cases.
        boolean ret = false;
        try {
            if (this.selectMode) {
                setSelectMode(false);
                this.selectBarController.setAllChecked(false);
                if (this.adapter instanceof FileAdapter) {
                    ((FileAdapter) this.adapter).exitSelection();
                    updateSelectMode(false);
                }
                ret = true;
            } else {
                if (this.adapter instanceof FileAdapter) {
                    ((FileAdapter) this.adapter).exitSelection();
                    updateSelectMode(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void enterSelectMode() {
        // The flag is set for any adapter, but only a FileAdapter changes its selection state and
        // the bars.
        setSelectMode(true);
        if (this.adapter instanceof FileAdapter) {
            ((FileAdapter) this.adapter).enterSelection();
            updateSelectMode(true);
        }
    }

    private void loadFlags() {
        // The hooks are read once per onCreateView, so a hook whose answer changes later takes
        // effect only when the view is rebuilt.
        this.showPathBar = isPathBarVisible();
        this.needRefresh = isRefreshEnabled();
        this.showCount = this.isCountBarVisible();
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public boolean isPathBarVisible() {
        return true;
    }

    public boolean isCountBarVisible() {
        return false;
    }

    public Uri getTabUri() {
        return Uri.parse(this.tabUri);
    }

    public PageStack getNavigator() {
        return this.navigator;
    }

    public VerticalGridView getRecyclerView() {
        return this.recyclerView;
    }

    public void initSwipeOffset() {
        this.swipeOffset = AppUtils.dpToPx(56, this.baseActivity);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }

    public void updateSelectMode(boolean selectMode) {
        // Does nothing before attach, while baseActivity is still null.
        if (this.baseActivity != null) {
            this.baseActivity.showPageWithAnimation(this, selectMode);
            toggleSelectBar(selectMode);
        }
    }

    private void toggleSelectBar(boolean show) {
        // The select bar and the path spinner row are never visible together.
        if (show) {
            this.selectLayout.setVisibility(View.VISIBLE);
            this.spinnerLayout.setVisibility(View.GONE);
        } else {
            this.selectLayout.setVisibility(View.GONE);
            this.spinnerLayout.setVisibility(View.VISIBLE);
        }
    }

    public FileAdapter getFileAdapter() {
        return (this.adapter != null && this.adapter instanceof FileAdapter) ? (FileAdapter) this.adapter : null;
    }

    public String getSortOrder() {
        // Creates the resolver if needed, so a sort order is available even before onAttach.
        if (this.pathResolver == null)
            this.pathResolver = new PathResolver();
        return this.pathResolver.getSortOrder();
    }

    @Override
    public void onRefresh() {
        reloadCurrentPath();
    }

    /**
     * A path bar entry goes back to that folder; the deeper pages are dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with pathStack [root, a, b, c], a click at position 1 pops twice and leaves
        // [root, a]. The navigator pops in step, so its current page is a. Clicking the last entry
        // pops nothing and just reloads.
        while (this.pathStack.size() > position + 1) {
            this.pathStack.pop();
            this.navigator.popPage();
        }
        this.pathSpinner.setText(this.pathStack.peek());
        reloadCurrentPath();
    }

    @Override
    public void onFolderClick(String name) {
        this.navigator.pushPage(Uri.withAppendedPath(this.navigator.getCurrentUri(), name), name, 0);
        this.pathStack.push(name);
        this.pathSpinner.setText(name);
        reloadCurrentPath();
    }

    /**
     * Shows the empty view instead of the list when the folder has no rows.
     */
    @Override
    public void onLoadFinished(int count) {
        // Hides the progress view and stops both refresh indicators. An empty result shows
        // emptyRefresh, which has its own pull-to-refresh, so refreshing still works with no rows.
        this.progressLayout.setVisibility(View.GONE);
        this.swipeContainer.setRefreshing(false);
        this.emptyRefresh.setRefreshing(false);
        this.swipeContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        this.emptyRefresh.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

}
