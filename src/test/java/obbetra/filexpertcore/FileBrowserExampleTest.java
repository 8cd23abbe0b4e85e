/*
 * End-to-end tests of the file browser page inside ExampleBrowserActivity. Setup points the
 * Dropbox store at a temporary folder and fills the token1 account folder with two folders and a
 * file. It then registers the account and starts the host with the account's name and uri. Each
 * test waits for the background loader through rows or await. It then drives the list, path bar,
 * select bar or swipe layout, and checks the rows, view visibility and what the host was told.
 */
package obbetra.filexpertcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import obbetra.filexpertcore.widgets.FeSpanner;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserExampleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File home;
    private ActivityController<ExampleBrowserActivity> controller;
    private ExampleBrowserActivity host;

    @Before
    public void signInAndOpen() throws Exception {
        // TemporaryFolder gives each test a fresh root, so files created by one test never show up
        // in another.
        System.setProperty("dropbox.store.dir", tmp.getRoot().getPath());
        home = DropboxAPI.accountFolder("token1");
        new File(home, "Photos").mkdirs();
        new File(home, "Photos/a.jpg").createNewFile();
        new File(home, "Empty").mkdirs();
        new File(home, "notes.txt").createNewFile();
        DropboxUserTable users = new DropboxUserTable(RuntimeEnvironment.getApplication());
        // The uri handed over in tab_uri is read from the table after alice has been inserted.
        users.insertUserInfo("alice", "token1");
        Intent intent = new Intent().putExtra("tab_name", "alice").putExtra("tab_uri", users.queryLastAccountUri());
        // setup() drives the activity through create, start and resume, so the page fragment
        // exists before any test looks at it.
        controller = Robolectric.buildActivity(ExampleBrowserActivity.class, intent).setup();
        host = controller.get();
    }

    private View view(int id) {
        return host.page.getView().findViewById(id);
    }

    /** Waits for the loader, which runs on a background thread. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds. Before each check it runs pending main-looper
        // tasks, so results posted from the loader thread get delivered. On timeout it returns
        // silently and leaves the caller's assertions to fail.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) break;
        }
    }

    /**
     * Waits until both the adapter and the RecyclerView report count items, so the children are
     * laid out, then reads each child's text in display order. Each child is treated as a
     * TextView; with count 0 the result is an empty list.
     */
    private List<String> rows(int count) throws InterruptedException {
        ViewGroup list = host.page.getRecyclerView();
        await(() -> host.page.getFileAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void showsAccountFolderAndTellsHost() throws Exception {
        // The expected order lists both folders before the file.
        assertEquals(List.of("Empty", "Photos", "notes.txt"), rows(3));
        assertEquals("alice", ((FeSpanner) view(IdRes.path_spinner)).getText().toString());
        assertEquals("alice", host.getTitle().toString());
        // Loader id 1 comes from the loader_id argument the host put in the page's bundle;
        // destroying the activity must remove it again.
        assertEquals(List.of(1), host.livePages);
        controller.pause().stop().destroy();
        assertTrue(host.livePages.isEmpty());
    }

    @Test
    public void opensFolderAndGoesBackByPathBar() throws Exception {
        rows(3);
        // Child 1 is the Photos folder, which holds only a.jpg.
        host.page.getRecyclerView().getChildAt(1).performClick();
        assertEquals(List.of("a.jpg"), rows(1));
        FeSpanner pathBar = (FeSpanner) view(IdRes.path_spinner);
        assertEquals("Photos", pathBar.getText().toString());
        // Opens the path bar and chooses entry 0, the account root. This takes the list back to
        // the top folder and the bar's text back to the account name.
        pathBar.performClick();
        pathBar.onItemClick(null, null, 0, 0);
        assertEquals(List.of("Empty", "Photos", "notes.txt"), rows(3));
        assertEquals("alice", pathBar.getText().toString());
    }

    @Test
    public void emptyFolderShowsEmptyView() throws Exception {
        rows(3);
        // Child 0 is the Empty folder.
        host.page.getRecyclerView().getChildAt(0).performClick();
        await(() -> view(IdRes.empty_file).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(IdRes.empty_file).getVisibility());
        assertEquals(List.of(), rows(0));
        // The empty view replaces the swipe container rather than sitting on top of it.
        assertEquals(View.GONE, view(IdRes.swipe_container).getVisibility());
    }

    @Test
    public void selectModeSwapsPathBarForSelectBar() throws Exception {
        rows(3);
        ViewGroup list = host.page.getRecyclerView();
        // Long-pressing notes.txt enters select mode and activates only that row.
        list.getChildAt(2).performLongClick();
        assertEquals(View.VISIBLE, view(IdRes.linear_layout_select).getVisibility());
        assertEquals(View.GONE, view(IdRes.linearlayout_spinner).getVisibility());
        assertTrue(list.getChildAt(2).isActivated());
        assertFalse(list.getChildAt(0).isActivated());
        ((ViewGroup) view(IdRes.linear_layout_select)).getChildAt(0).performClick();
        // After the select bar's first button is clicked, rows 0 and 1 are activated as well.
        assertTrue(list.getChildAt(0).isActivated() && list.getChildAt(1).isActivated());
        // exitSelectMode returns true when it leaves select mode, and false when the page was not
        // in select mode, as the second call shows.
        assertTrue(host.page.exitSelectMode());
        assertEquals(View.GONE, view(IdRes.linear_layout_select).getVisibility());
        assertEquals(View.VISIBLE, view(IdRes.linearlayout_spinner).getVisibility());
        assertFalse(list.getChildAt(2).isActivated());
        assertFalse(host.page.exitSelectMode());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        rows(3);
        // The new file is created after the first load, so it can only appear through the refresh.
        new File(home, "later.txt").createNewFile();
        View swipe = view(IdRes.swipe_container);
        long t = SystemClock.uptimeMillis();
        // A down event, then an up event 600 pixels lower and 100 ms later, makes up the pull
        // gesture that starts a refresh.
        swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        swipe.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        assertEquals(List.of("Empty", "Photos", "later.txt", "notes.txt"), rows(4));
        // The refresh indicator must be off again once the reload has delivered its rows.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) swipe).isRefreshing());
    }
}
