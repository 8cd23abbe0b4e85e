/*
 * Robolectric tests of two-way folder sync for sync id 1. A local folder under the app's files dir
 * is paired with a remote folder kept on disk under the Dropbox account folder for token "tok",
 * and file contents on both sides are compared after each run. Under Robolectric, startService
 * only records the intent, so sync() delivers the first one directly and run() keeps feeding
 * recorded intents to the same ServiceController until a condition holds. setUp resets the
 * progress p and the settings each test depends on. tearDown destroys the service and clears the
 * running flag that some tests set.
 */
package obbetra.filexpertcore.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.FileObserver;
import android.os.Looper;

import com.dropbox.client2.DropboxAPI;
import com.valvolio.filexpert.plugins.dropbox.DropboxSyncHistoryContract;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Content URI of the account's "sync" folder, built in setUp from the account's database row
     * id.
     */
    String NET;
    File local = new File(app.getFilesDir(), "local"), remote;
    ServiceController<SyncService> sc;
    /**
     * Progress figures of sync id 1, the id every call here passes; setUp resets them before each
     * test.
     */
    SyncProgress p = SyncState.getTask(1);
    /**
     * One timestamp for all files a test writes, so "newer" and "older" copies differ by a fixed
     * amount.
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Set before DropboxAPI.accountFolder is called on the next line.
        System.setProperty("dropbox.store.dir", new File(app.getFilesDir(), "store").getPath());
        remote = new File(DropboxAPI.accountFolder("tok"), "sync");
        // Both folders must be new: mkdirs returns false for an existing folder, and && skips
        // local.mkdirs once remote.mkdirs has failed.
        assertTrue(remote.mkdirs() && local.mkdirs());
        DropboxUserTable users = new DropboxUserTable(app);
        users.insertUserInfo("sync", "tok"); // kept by the database from an earlier test, if any
        Cursor c = users.queryInfoByAccount("sync");
        // The account's row id is the first path segment and the folder name the second, e.g. row
        // id 1 gives ".../dropbox.file/1/sync".
        NET = "content://obbetra.filexpertcore.contentprovider.dropbox.file/" + c.getInt(c.getColumnIndex("_id")) + "/sync";
        c.close();
        // Created only; no command has run yet, so each test decides what the service receives
        // first.
        sc = Robolectric.buildService(SyncService.class).create();
        p.reset();
        // 0 lets the battery check pass, as the low-battery test shows when it sets 0 again and
        // the run goes ahead.
        SyncState.setBatteryPercent(0);
        // 0 is any network; 1, per the network test, is wifi only. The last argument is the sync
        // id.
        SyncState.putIntSetting("syncNetwork", 0, 1);
        SyncState.putStringSetting("syncLocalFile", local.getPath(), 1);
        SyncState.putStringSetting("syncNetUri", NET, 1);
    }

    @After
    public void tearDown() {
        sc.destroy();
        SyncState.setRunning(false);
    }

    /**
     * Sets the modification time after writing, so tests control which copy counts as newer.
     */
    static void put(File dir, String name, String text, long time) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        f.setLastModified(time);
    }

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** Hands the starter's commands to the service until done holds. */
    boolean run(BooleanSupplier done) throws Exception {
        // The condition is checked only when no intent is waiting, so run(() -> true) just
        // delivers everything queued so far.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null) sc.withIntent(i).startCommand(0, 0);
            else if (done.getAsBoolean()) return true;
            else Thread.sleep(20);
        }
        // Timing out gives false, which fails the caller's assertTrue.
        return false;
    }

    void sync(String net) throws Exception {
        SyncServiceStarter.startSync(local.getPath(), Uri.parse(net), 1, 1);
        // The first command runs synchronously here, so callers can assert on its effects right
        // away; later intents need run().
        sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
    }

    void command(int c) {
        // As the periodic tests use them, 12 sets a periodic run and 13 unsets it; the 800 ms
        // period keeps runs inside the tests' 1200 ms sleeps.
        sc.withIntent(new Intent().putExtra(IntentKeys.COMMAND, c).putExtra(IntentKeys.SYNC_PERIOD, 800L)).startCommand(0, 0);
    }

    @Test
    public void aDeletedWatchedFolderIsNoLongerWatched() throws Exception {
        assertTrue(new File(local, "d").mkdir());
        SyncState.setRootPath(local.getPath());
        SyncState.putIntSetting("syncFirstComplete", 1, 1);
        SyncFileObserver o = new SyncFileObserver(local.getPath(), 1);
        o.startWatching();
        assertTrue(new File(local, "d").delete());
        o.onEvent(FileObserver.DELETE_SELF, local + "/d"); // as d's own watcher hands it on
        // watchers is private, so the test reads it through reflection.
        Field f = SyncFileObserver.class.getDeclaredField("watchers");
        f.setAccessible(true);
        assertEquals(1, ((List<?>) f.get(o)).size()); // the folder's own watcher is left
        o.stopWatching();
    }

    @Test
    public void aSyncFolderMissingHereEndsTheRunWithTheErrorNotice() throws Exception {
        put(remote, "r.txt", "r", now); // its placeholder cannot be made
        // The local path does not exist, while the remote folder has a file to bring down.
        SyncServiceStarter.startSync(local + "/none", Uri.parse(NET), 1, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The run has ended and exactly one notification is left.
        assertTrue(run(() -> !p.isSyncing() && shadowOf(nm).size() == 1));
        assertEquals(app.getString(StringRes.sync_notice_error), shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void syncGoesBothWaysThenCarriesDeletes() throws Exception {
        // One day earlier: 24 × 3600 × 1000 = 86,400,000 ms.
        long old = now - 86400000L;
        put(local, "up.txt", "up", now);
        put(local, "ldir/x.txt", "x", now);
        put(remote, "down.txt", "down", now);
        put(remote, "rdir/y.txt", "y", now);
        // both.txt is newer locally and both2.txt is newer remotely, so each side wins one
        // conflict.
        put(local, "both.txt", "local wins", now);
        put(remote, "both.txt", "old", old);
        put(local, "both2.txt", "old", old);
        put(remote, "both2.txt", "remote wins", now);
        app.getContentResolver().delete(DropboxSyncHistoryContract.ROOT, null, new String[]{"1"}); // other tests' rows
        SyncState.setRunning(true); // the progress screen is open: the finished run keeps its figures
        sync(NET);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // While the first command's run is going, one notification is shown; it must be gone once
        // the run reaches 100.
        assertEquals(1, shadowOf(nm).size());
        assertTrue(run(() -> p.getState() == 100));
        assertEquals(0, shadowOf(nm).size());
        assertEquals("up x local wins", read(remote, "up.txt") + " " + read(remote, "ldir/x.txt") + " " + read(remote, "both.txt"));
        assertEquals("down y remote wins", read(local, "down.txt") + " " + read(local, "rdir/y.txt") + " " + read(local, "both2.txt"));
        // 3 up (up, x, both) and 3 down (down, y, both2); queued equals finished, so every queued
        // item finished.
        assertEquals("3 3 8 8", p.getUploadCount() + " " + p.getDownloadCount() + " " + p.getQueuedCount() + " " + p.getFinishedCount());
        try (Cursor c = app.getContentResolver().query(DropboxSyncHistoryContract.ROOT, null, "historyFlag", new String[]{"2", "1", "1"}, null)) {
            assertTrue(c.moveToFirst());
            // Exactly one history row, whose count 6 is the 3 uploads plus the 3 downloads.
            assertEquals("1 6 1", c.getCount() + " " + c.getInt(c.getColumnIndex("count")) + " " + c.getInt(c.getColumnIndex("syncType")));
        }

        p.prepare(); // as the screen does once the figures are shown
        assertTrue(new File(local, "up.txt").delete() && new File(remote, "down.txt").delete());
        sync(NET);
        assertTrue(run(() -> p.getState() == 100));
        assertFalse(new File(remote, "up.txt").exists() || new File(local, "down.txt").exists());
        // finished is 2, not 10, so prepare cleared the first run's counts.
        assertEquals("1 1 2", p.getDeleteCloudCount() + " " + p.getDeleteLocalCount() + " " + p.getFinishedCount());
    }

    @Test
    public void timersStopWithTheServiceAndThePeriodComesBackWithTheNext() throws Exception {
        SyncState.setRunning(true); // the progress screen is open: a finished run stays at 100
        command(15);
        command(12);
        // Destroyed right after commands 15 and 12, before any tick or period could pass.
        sc.destroy();
        // Longer than the 800 ms period, so a timer left running would have moved the figures.
        Thread.sleep(1200);
        assertEquals("0 0", p.getElapsedSeconds() + " " + p.getState()); // no tick, no periodic run
        sc = Robolectric.buildService(SyncService.class).create(); // started again by the commands it sent
        // Delivers the commands queued before the destroy; the periodic run they bring back must
        // reach 100.
        assertTrue(run(() -> p.getState() == 100));
        command(13);
        assertTrue(run(() -> p.getState() == 100));
    }

    @Test
    public void watchedChangesReachTheRemoteFolder() throws Exception {
        put(local, "a.txt", "a", now);
        put(local, "b.txt", "b", now);
        // 0 marks the first full sync as not yet done.
        SyncState.putIntSetting("syncFirstComplete", 0, 1);
        // before the first full sync, any event starts one
        new SyncFileObserver(local.getPath(), 1).onEvent(FileObserver.MODIFY, local + "/a.txt");
        // Delivers the start intent that the observer's event queued.
        sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
        assertEquals(2, p.getState()); // running, so the progress screen follows it
        assertTrue(run(() -> !p.isSyncing() && new File(remote, "b.txt").exists()));

        SyncServiceStarter.startWatching(1);
        // Delivers the queued start-watching command, so fileWatcher is set.
        assertTrue(run(() -> true));
        Field f = SyncService.class.getDeclaredField("fileWatcher");
        f.setAccessible(true);
        // The service's own observer, used to hand on events that Robolectric does not produce.
        SyncFileObserver o = (SyncFileObserver) f.get(sc.get());
        assertTrue(new File(local, "b.txt").delete()); // the watcher itself reports this one
        assertTrue(run(() -> !new File(remote, "b.txt").exists()));
        // Robolectric's FileObserver gives no CLOSE_WRITE, MOVED_* or directory flag: handed on as DirectoryWatcher would
        put(local, "c.txt", "c", now);
        o.onEvent(FileObserver.CLOSE_WRITE, local + "/c.txt");
        assertTrue(new File(local, "d").mkdir());
        o.onEvent(0x40000000 | FileObserver.CREATE, local + "/d");
        // A written file and a new folder both reach the remote side.
        assertTrue(run(() -> new File(remote, "c.txt").isFile() && new File(remote, "d").isDirectory()));

        SyncServiceStarter.stopWatching(1); // so the rename is not also seen as a delete
        assertTrue(run(() -> true));
        assertTrue(new File(local, "a.txt").renameTo(new File(local, "a2.txt")));
        // The rename is given as a MOVED_FROM and MOVED_TO pair; the remote side must gain a2.txt
        // and lose a.txt.
        o.onEvent(FileObserver.MOVED_FROM, local + "/a.txt");
        o.onEvent(FileObserver.MOVED_TO, local + "/a2.txt");
        assertTrue(run(() -> new File(remote, "a2.txt").isFile() && !new File(remote, "a.txt").exists()));
    }

    @Test
    public void periodicSyncRunsUntilUnsetAndAgainWhenSetAgain() throws Exception {
        SyncState.setRunning(true); // the progress screen is open: a finished run stays at 100
        p.countFinished(); // a watched upload: finished, never queued
        command(12);
        assertTrue(run(() -> p.getState() == 100)); // the run readied its figures, so they met
        put(local, "p.txt", "p", now);
        // No command is sent here: the next periodic run uploads p.txt.
        assertTrue(run(() -> new File(remote, "p.txt").exists()));
        command(13);
        // After unsetting, wait for any run that is still going.
        assertTrue(run(() -> !p.isSyncing()));
        put(local, "q.txt", "q", now);
        Thread.sleep(1200);
        // The sleep outlasts the period; draining the queue shows whether a run was started.
        assertTrue(run(() -> true));
        // No periodic run happened once unset, so q.txt stayed local.
        assertFalse(new File(remote, "q.txt").exists());
        command(12); // the same period as before
        assertTrue(run(() -> new File(remote, "q.txt").exists()));
        command(13);
        assertTrue(run(() -> p.getState() == 100));
    }

    @Test
    public void noSyncWithoutWifiOrOnLowBatteryAndErrorNotice() throws Exception {
        put(local, "a.txt", "a", now);
        SyncState.putIntSetting("syncNetwork", 1, 1); // wifi only, and no wifi
        // No active network, so the wifi-only check fails.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sync(NET);
        // Refused at the first command: nothing runs and nothing more is queued.
        assertFalse(p.isSyncing());
        assertNull(shadowOf(app).getNextStartedService());

        SyncState.putIntSetting("syncNetwork", 0, 1);
        // Level 30 on a scale of 100 is 30 percent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The receiver runs on the main looper, so it must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SyncState.shouldSync(1)); // below the default power level's 50 percent
        sync(NET);
        // The low battery also stops the upload of a.txt.
        assertFalse(p.isSyncing() || new File(remote, "a.txt").exists());

        SyncState.setBatteryPercent(0);
        sync(NET + "/missing"); // no remote folder: the error notification
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The error notice is the only notification once the run ends.
        assertTrue(run(() -> !p.isSyncing() && shadowOf(nm).size() == 1));
        assertEquals(app.getString(StringRes.sync_notice_error), shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
