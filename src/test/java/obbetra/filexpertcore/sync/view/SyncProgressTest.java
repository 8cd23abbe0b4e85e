/*
 * Robolectric tests of SyncProgressActivity, built and driven through ActivityController for sync
 * ids 3 and 4. Before the screen is built, setUp stores the settings and account figures it shows,
 * so each test starts from a screen that reflects them. The tests change SyncState or the progress
 * object from outside, then pause and resume, broadcast, or call tick(), and read the views or the
 * intents that menu items start. Progress and settings live in SyncState, not in the activity, so
 * a test changes them directly rather than through the screen.
 */
package obbetra.filexpertcore.sync.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.valvolio.filexpert.plugins.dropbox.DropboxApp;

import obbetra.filexpertcore.IdRes;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.sync.IntentKeys;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;
import obbetra.filexpertcore.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncProgressTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<SyncProgressActivity> c;
    SyncProgressActivity a;
    /**
     * Progress figures of sync id 3, the id the intent in setUp names; reset before each test.
     */
    SyncProgress t = SyncState.getTask(3);

    @Before
    public void setUp() {
        t.reset();
        SyncState.setBatteryPercent(0);
        SyncState.putStringSetting("syncLocalFile", "", 3);
        // Total 3000 and used 1000, so the screen should show 2000 left.
        SyncState.putStringPref("email", "me@example.com", 3);
        SyncState.putLongPref("totalSize", 3000, 3);
        SyncState.putLongPref("usedSize", 1000, 3);
        // the notification's extra
        c = Robolectric.buildActivity(SyncProgressActivity.class, new Intent(app, SyncProgressActivity.class).putExtra(IntentKeys.SYNC_ID, 3)).setup();
        a = c.get();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The string holds "&" where the count goes, e.g. 1 gives that text with "1".
     */
    String files(int n) {
        return a.getString(StringRes.sync_files_number).replace("&", String.valueOf(n));
    }

    /**
     * Gives the screen's timer 700 ms, then runs what it posted on the main looper.
     */
    void tick() throws Exception {
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFiguresNoticesAndFollowsSyncStartedElsewhere() throws Exception {
        // Left size is total minus used: 3000 − 1000 = 2000.
        assertEquals("me@example.com " + AppUtils.formatFileSize(3000) + " " + AppUtils.formatFileSize(2000),
                text(IdRes.email) + " " + text(IdRes.totalSize) + " " + text(IdRes.leftSize));
        assertEquals(a.getString(StringRes.status_completed) + " " + files(0), text(IdRes.sync_status) + " " + text(IdRes.upload_file_count));
        assertEquals(a.getString(StringRes.sync_unavai), text(IdRes.current_sync)); // no local folder yet

        SyncState.putStringSetting("syncLocalFile", "/sdcard/s", 3);
        // Pausing and resuming makes the screen read the changed setting again.
        c.pause().resume();
        // With a local folder set and enough battery, the unavailable notice is hidden.
        assertEquals(View.GONE, a.findViewById(IdRes.current_sync_layout).getVisibility());
        SyncState.setBatteryPercent(30); // battery below the default power level's 50 percent
        c.pause().resume();
        assertEquals(a.getString(StringRes.sync_failure), text(IdRes.current_sync));
        SyncState.setBatteryPercent(0);

        app.sendBroadcast(new Intent(IntentKeys.ACTION_SYNC_RUNNING)); // as SyncService.startSync sends
        shadowOf(Looper.getMainLooper()).idle();
        // The screen follows a run started elsewhere and shows it as in progress.
        assertEquals(a.getString(StringRes.sync_network_progress), text(IdRes.sync_status));
        // Following the broadcast does not make the screen start the service.
        assertNull(shadowOf(app).getNextStartedService());

        // the account figures are refreshed off the UI thread from the account's server
        DropboxAPI.accountFolder("tok3").mkdirs();
        DropboxApp.getApplication().setmDBApi(new DropboxAPI<>(new AndroidAuthSession(new AppKeyPair("k", "s"), "tok3")));
        c.destroy();
        c = Robolectric.buildActivity(SyncProgressActivity.class).setup(); // no extra: account 1
        // Waits up to 100 × 50 ms = 5 s for the background refresh to store the email of account
        // 1.
        for (int i = 0; i < 100 && SyncState.getStringPref("email", 1).isEmpty(); i++) Thread.sleep(50);
        assertTrue(SyncState.getStringPref("email", 1).endsWith("@localhost"));
    }

    @Test
    public void aScreenOpenedToSyncDuringARunLeavesItOnceClosed() throws Exception {
        c.destroy();
        SyncProgress u = SyncState.getTask(4); // an account no other case's screen follows
        u.reset();
        SyncState.putStringSetting("syncLocalFile", "/sdcard/s", 4);
        u.setProgress(2); // a run is going
        // SYNC_ACTION true while a run is going; closing such a screen must not leave its timer
        // running.
        c = Robolectric.buildActivity(SyncProgressActivity.class, new Intent(app, SyncProgressActivity.class)
                .putExtra(IntentKeys.SYNC_ID, 4).putExtra(IntentKeys.SYNC_ACTION, true)).setup();
        c.destroy();
        // These changes happen after the screen is gone, so nothing should reset them.
        u.countUploaded();
        u.setProgress(100);
        tick();
        assertEquals("100 1", u.getState() + " " + u.getUploadCount()); // no timer left to reset it
    }

    @Test
    public void menuSyncsStopsAndOpensSettingsAndHistory() throws Exception {
        SyncState.putStringSetting("syncLocalFile", "/sdcard/s", 3);
        SyncState.putStringSetting("syncNetUri", "content://x/3/s", 3);
        Menu m = a.toolbar.getMenu();
        // Item 1 opens the sync settings and item 2 the sync history.
        m.performIdentifierAction(m.getItem(1).getItemId(), 0);
        assertEquals("obbetra.filexpert.setting.SyncSettingActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        m.performIdentifierAction(m.getItem(2).getItemId(), 0);
        Intent h = shadowOf(app).getNextStartedActivity();
        // History is opened with plugin id 4099 and the screen's account index 3.
        assertEquals("obbetra.filexpert.sync.SyncHistoryActivity 4099 3", h.getComponent().getClassName() + " "
                + h.getIntExtra(IntentKeys.PLUGIN_ID, 0) + " " + h.getIntExtra(IntentKeys.ACCOUNT_INDEX, 0));

        m.performIdentifierAction(m.getItem(0).getItemId(), 0);
        Intent s = shadowOf(app).getNextStartedService();
        // Command 1, the stored local path and URI, sync mode 1, and sync id 3.
        assertEquals("1 /sdcard/s content://x/3/s 1 3", s.getIntExtra(IntentKeys.COMMAND, 0) + " "
                + s.getStringExtra(IntentKeys.LOCAL_FILE_PATH) + " " + s.getParcelableExtra(IntentKeys.NET_FILE_URI) + " "
                + s.getIntExtra(IntentKeys.SYNC_MODE, -1) + " " + s.getIntExtra(IntentKeys.SYNC_ID, 0));
        // Stands in for a run that has queued and uploaded one file.
        t.countQueued();
        t.countUploaded();
        t.setCurrentPath("/sdcard/s/a.txt");
        tick();
        // Only the last segment of the current path is shown.
        assertEquals("a.txt " + files(1), text(IdRes.current_sync_file) + " " + text(IdRes.upload_file_count));

        m.performIdentifierAction(m.getItem(0).getItemId(), 0); // now the stop item
        // Stopping sends command 2, then command 16.
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra(IntentKeys.COMMAND, 0));
        assertEquals(16, shadowOf(app).getNextStartedService().getIntExtra(IntentKeys.COMMAND, 0));
        t.setProgress(100); // what the cleanup command does
        tick();
        assertEquals(a.getString(StringRes.status_completed) + " " + files(1), text(IdRes.sync_status) + " " + text(IdRes.upload_file_count));
        // A finished run fills in the finish and last-sync times.
        assertFalse(text(IdRes.sync_finish).isEmpty() || text(IdRes.last_time).isEmpty());
        m.performIdentifierAction(m.getItem(0).getItemId(), 0); // the sync item again
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra(IntentKeys.COMMAND, 0));
        for (int i = 0; i < a.toolbar.getChildCount(); i++) { // the back arrow
            if (a.toolbar.getChildAt(i) instanceof ImageButton) a.toolbar.getChildAt(i).performClick();
        }
        // The back arrow closes the screen.
        assertTrue(a.isFinishing());
    }
}
