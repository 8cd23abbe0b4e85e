/*
 * Tests of the Dropbox plugin's launcher activity and the statistics it records. With the main app
 * package installed, the activity shows its title and has no Google button. It starts the main
 * app's activity, passing the stored account if there is one, and then finishes. Without that
 * package, a button click either shows a no-network toast or opens the download page. Opening the
 * page posts a download report to the configured URL and marks an install as pending, which the
 * package-added receiver later turns into an install row. Statistics rows are read back through
 * the statistics content provider.
 */
package obbetra.filexpertcore.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.valvolio.filexpert.plugins.dropbox.DropboxApp;
import com.valvolio.filexpert.plugins.dropbox.activity.DropboxActivity;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import obbetra.filexpertcore.IdRes;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.receiver.PackageStatisticsReceiver;
import obbetra.filexpertcore.utils.statistics.StatisticsUtil;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pending flag and the download map are static state that outlives a test, so both are
        // reset first.
        StatisticsUtil.setPendingInstall(false);
        StatisticsUtil.getDownTypeMap().clear();
        // The tables' connection is per process: accounts of earlier tests are still stored.
        new DropboxUserTable(app).delete(null, null);
    }

    /**
     * Reads every statistics row as keyName:value:flag, for example pid:plugin_dropbox:0, so tests
     * can match rows as plain strings.
     */
    private List<String> rows() {
        Cursor c = app.getContentResolver().query(
                Uri.parse("content://obbetra.filexpertcore.contentprovider.statistics/statistics"), null, null, null, null);
        List<String> rows = new ArrayList<>();
        // moveToPosition(-1) puts the cursor before the first row, so the loop's first moveToNext
        // lands on row 0.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            rows.add(c.getString(c.getColumnIndex("keyName")) + ":" + c.getString(c.getColumnIndex("value"))
                    + ":" + c.getString(c.getColumnIndex("flag")));
        }
        c.close();
        return rows;
    }

    /**
     * Installs a package named obbetra.filexpert, starts the launcher, and polls up to 5 seconds
     * (100 tries of 50 ms) for the started activity. The start does not happen during setup.
     * Returns that intent after checking its target class, its action, startCode 1, and that the
     * launcher is finishing.
     */
    private Intent handOff() throws InterruptedException {
        PackageInfo fe = new PackageInfo();
        fe.packageName = "obbetra.filexpert";
        shadowOf(app.getPackageManager()).installPackage(fe);
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        assertNotNull(activity.findViewById(IdRes.title));
        assertNull(activity.findViewById(IdRes.googleButton));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("obbetra.filexpert.MainClassActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(1, started.getIntExtra("startCode", 0));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(50); // finish() follows on the timer thread
        assertTrue(activity.isFinishing());
        return started;
    }

    @Test
    public void installedWithoutAccountHandsOffAndRecordsPid() throws Exception {
        Intent started = handOff();
        assertFalse(started.hasExtra("tab_name"));
        // The pid row appears asynchronously, so it is polled for up to 5 seconds before the
        // assertion.
        for (int i = 0; i < 100 && !rows().contains("pid:plugin_dropbox:0"); i++) Thread.sleep(50);
        assertTrue(rows().contains("pid:plugin_dropbox:0"));
        // The application maps the key plugin_dropbox to the dropbox string as the plugin's name.
        assertEquals(app.getString(StringRes.dropbox), ((DropboxApp) app).getPluginName().get("plugin_dropbox"));
    }

    @Test
    public void installedWithAccountHandsOffToIt() throws Exception {
        DropboxUserTable users = new DropboxUserTable(app);
        users.insertUserInfo("alice@example.com", "token1");
        Intent started = handOff();
        assertEquals("alice@example.com", started.getStringExtra("tab_name"));
        assertEquals(users.queryLastAccountUri(), started.getStringExtra("tab_uri"));
        // Handing off with an account also leaves a Dropbox API client on the application.
        assertNotNull(DropboxApp.getApplication().getmDBApi());
    }

    @Test
    public void clickWithoutNetworkOnlyShowsMessage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With no active network info, the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        activity.findViewById(IdRes.googleButton).performClick();
        assertEquals(app.getString(StringRes.network_no_connection), ShadowToast.getTextOfLatestToast());
        // The click must do nothing beyond the toast: no activity is started, no install is
        // pending, and no download row is written.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(StatisticsUtil.isPendingInstall());
        for (String row : rows()) assertFalse(row, row.startsWith("download"));
    }

    @Test
    public void clickWithNetworkDownloadsSendsAndInstallIsReported() throws Exception {
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // A local HTTP server on a free port (0) records each request as its method plus the
        // postData form field, and answers 400 when the body cannot be parsed.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                Map<String, String> body = new HashMap<>();
                try {
                    session.parseBody(body);
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "");
                }
                posts.add(session.getMethod() + " " + body.get("postData"));
                return newFixedLengthResponse("ok");
            }
        };
        server.start();
        try {
            // Points the report URL preference at the local server so the report it receives can
            // be checked.
            app.getSharedPreferences("statistics", 0).edit()
                    .putString(StatisticsUtil.REPORT_URL, "http://127.0.0.1:" + server.getListeningPort() + "/").commit();
            DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class).setup().get();
            activity.findViewById(IdRes.localButton).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(PluginMainActivity.FILEXPERTABROADDOWNLOAD, started.getData());
            // The local button opens the download page with ACTION_VIEW over https.
            assertEquals("https", started.getData().getScheme());
            assertTrue(StatisticsUtil.isPendingInstall());
            String post = "";
            // Other reports may arrive first, so requests are drained until one mentions download;
            // each wait is capped at 5 seconds, and a timeout fails the test.
            while (!post.contains("download")) {
                post = posts.poll(5, TimeUnit.SECONDS);
                assertNotNull("no report sent", post);
            }
            assertTrue(post, post.startsWith("POST ") && post.contains("obbetra.filexpert,local"));
            String sent = "download:com.valvolio.filexpert.plugins.dropbox,obbetra.filexpert,local:1";
            // The download row is written asynchronously, so it is polled for up to 5 seconds.
            for (int i = 0; i < 100 && !rows().contains(sent); i++) Thread.sleep(50);
            assertTrue(rows().toString(), rows().contains(sent));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
        // Reporting the package as added turns the pending install into an install row and clears
        // the pending flag.
        packageAdded();
        assertTrue(rows().contains("install:obbetra.filexpert,local:0"));
        assertFalse(StatisticsUtil.isPendingInstall());
    }

    @Test
    public void packageAddedWithNothingPendingRecordsNothing() {
        packageAdded();
        for (String row : rows()) assertFalse(row, row.startsWith("install"));
    }

    private void packageAdded() {
        // Robolectric registers manifest receivers without their data scheme, so it is called as the system would.
        new PackageStatisticsReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:obbetra.filexpert")));
    }
}
