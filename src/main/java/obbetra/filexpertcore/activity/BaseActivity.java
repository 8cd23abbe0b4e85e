/*
 * Base for the file-browsing screens. onCreate creates a content provider client for the local
 * authority, records the activity in shared static state, gives the activity a fresh PageStack and
 * sets up its helpers. Subclasses supply the views, the data and page display through the abstract
 * methods. getTopActivity reads the shared stack that every onCreate pushes to.
 */
package obbetra.filexpertcore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.util.Stack;

import me.relex.viewpagerheaderscrolldemo.tools.ViewPagerHeaderHelper;
import obbetra.filexpertcore.FileBrowserFragment;
import obbetra.filexpertcore.PageStack;
import obbetra.filexpertcore.TabNameListener;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.AppHelper;

public abstract class BaseActivity extends ActionBarActivity implements TabNameListener {
    public static Stack<BaseActivity> activityStack;
    private static BaseActivity currentActivity;
    protected static String sharedText = "";
    public FeContentProviderClient contentProviderClient;
    private OverlayHelper overlayHelper;
    private AppHelper appHelper;
    private PageStack pageStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This client is created before super.onCreate runs, so it already exists while the
        // superclass does its own creation work.
        contentProviderClient = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.local");
        super.onCreate(savedInstanceState);
        // This is a static field written through this, so the most recently created activity
        // replaces the previous value; getTopActivity falls back to it.
        this.currentActivity = this;
        registerActivity();
        initPageStack();
        initHelpers();
    }

    public void setPageStack(PageStack pageStack) {
        this.pageStack = pageStack;
    }

    public void initPageStack() {
        // onCreate calls this, so each newly created activity starts with an empty history;
        // setPageStack can swap in another stack afterwards.
        this.pageStack = new PageStack();
    }

    private void initHelpers() {
        overlayHelper = new OverlayHelper(this);
        appHelper = AppHelper.getInstance(this);
    }

    public AppHelper getAppUtils() {
        return appHelper;
    }

    public FeContentProviderClient getContentProviderClient() {
        return contentProviderClient;
    }

    private void registerActivity() {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.push(this);
    }

    /**
     * Returns whatever the subclass's getMainActivityClass returns.
     */
    public Class<? extends BaseActivity> getActivityClass() {
        return getMainActivityClass();
    }

    abstract public void showPage(FileBrowserFragment fragment);

    abstract public void showPageWithAnimation(FileBrowserFragment fragment, boolean selectMode);

    abstract public void setLoading(boolean isLoading);

    abstract public void setLoadingState(boolean showPathBar, boolean showCount);

    abstract public Class<? extends BaseActivity> getMainActivityClass();
    abstract public void initViews();
    abstract public void initData();
    abstract public FileBrowserFragment getCurrentPageHelper();
    abstract public ViewPagerHeaderHelper getScrollHelper();

    /**
     * When the stack is null or empty, a new stack holding currentActivity is built first, so the
     * result is the last created activity, or null if none has been created yet.
     */
    public static BaseActivity getTopActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            activityStack = new Stack<>();
            activityStack.push(currentActivity);
        }
        return activityStack.peek();
    }

}
