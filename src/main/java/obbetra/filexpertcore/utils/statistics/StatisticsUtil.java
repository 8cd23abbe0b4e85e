/*
 * Records statistics rows through a content provider and posts the unsent ones to a report server.
 * Each report method inserts one row flagged new; sendReport reads the address on the caller's
 * thread and then starts a thread that runs send. send holds the class lock while it collects
 * every new row into a JSON array and POSTs it. On a 2xx reply it flags as sent the rows it
 * posted. The static flags and downTypeMap belong to the class rather than an instance, so every
 * instance and thread reads and writes the same values.
 */
package obbetra.filexpertcore.utils.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpertcore.FeApplicationBase;

import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.FLAG;
import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.FLAG_NEW;
import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.FLAG_SENT;
import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.KEY_NAME;
import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.TIME;
import static obbetra.filexpertcore.contentprovider.statistics.StatisticsContract.VALUE;

/**
 * Records pid, download and install reports in the statistics provider at the given authority, and
 * sends the unsent ones (a JSON array, HTTP POST) to the address of the setting REPORT_URL: the
 * SharedPreferences "statistics" key, else the system property of that name. Unset: nothing is sent.
 */
public class StatisticsUtil {
    public static final String SOURCE_GOOGLE = "google";
    public static final String SOURCE_LOCAL = "local";
    public static final String REPORT_URL = "statistics_report_url";

    /**
     * These flags are plain static fields with no synchronization. googleClicked and localClicked
     * are only written here; nothing shown reads them.
     */
    private static boolean googleClicked, localClicked, pendingInstall, pendingUpgrade;
    /**
     * getDownTypeMap returns this same HashMap, so callers change it directly, and the map has no
     * locking.
     */
    private static final Map<Integer, String> downTypeMap = new HashMap<>();

    private final Context context;
    private final Uri uri;

    public StatisticsUtil(Context context, String authority) {
        this.context = context;
        this.uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/statistics");
    }

    /** Called off the UI thread at every plugin start; also sends what is stored. */
    public void reportPid(StatisticsInfo info, String pid) {
        // The insert finishes before sendReport starts its thread, so the new pid row is among the
        // rows that thread queries.
        record("pid", pid);
        sendReport();
    }

    /** A download click: the install of target stays pending, to be reported under source. */
    public void reportDownload(String packageName, String target, String source) {
        record("download", packageName + "," + target + "," + source);
        // The key is the running application's plugin id, so a later download under the same
        // plugin overwrites the stored source.
        downTypeMap.put(FeApplicationBase.getApplication().getPluginId(), source);
        setPendingInstall(true);
    }

    public void reportInstall(String downType, String packageName) {
        // The value is packageName first and then downType, which is the reverse of the parameter
        // order.
        record("install", packageName + "," + downType);
    }

    /**
     * The time is stored as text in epoch milliseconds, and the new flag makes the row a candidate
     * for the next send.
     */
    private void record(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(KEY_NAME, key);
        v.put(VALUE, value);
        v.put(TIME, String.valueOf(System.currentTimeMillis()));
        v.put(FLAG, FLAG_NEW);
        context.getContentResolver().insert(uri, v);
    }

    /** Sends on its own thread, so it may be called from the UI thread. */
    public void sendReport() {
        // A value stored in the preferences wins. The system property is only the fallback used
        // when the preferences have no such key.
        final String address = context.getSharedPreferences("statistics", Context.MODE_PRIVATE)
                .getString(REPORT_URL, System.getProperty(REPORT_URL));
        // With no address, nothing is sent and the rows stay new, so a later call made once an
        // address is set still sends them.
        if (address == null || address.isEmpty()) {
            return;
        }
        // Each call starts its own thread. Concurrent threads queue on the class lock inside send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(address);
            }
        }).start();
    }

    private void send(String address) {
        // The lock is the class object, so it spans instances. A second thread waits, then finds
        // the rows the first one already flagged as sent, and does not post them again.
        synchronized (StatisticsUtil.class) {
            ContentResolver resolver = context.getContentResolver();
            // A null cursor ends the send without posting anything.
            Cursor c = resolver.query(uri, null, FLAG + " = ?", new String[]{FLAG_NEW}, null);
            if (c == null) {
                return;
            }
            JSONArray reports = new JSONArray();
            // lastId holds the highest _id that was put into the array. It stays -1 when no row is
            // read.
            long lastId = -1;
            try {
                // Moving to position -1 places the cursor before the first row, so each moveToNext
                // visits every row from the start.
                for (c.moveToPosition(-1); c.moveToNext(); ) {
                    reports.put(new JSONObject().put(KEY_NAME, c.getString(c.getColumnIndex(KEY_NAME)))
                            .put(VALUE, c.getString(c.getColumnIndex(VALUE)))
                            .put(TIME, c.getString(c.getColumnIndex(TIME))));
                    // The maximum is kept, not the last id seen, because the query sets no sort
                    // order.
                    lastId = Math.max(lastId, c.getLong(c.getColumnIndex("_id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            // When there are no new rows, no connection is opened.
            if (reports.length() == 0) {
                return;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                // The body is the UTF-8 JSON array, one object per row, keyed by the contract's
                // column names.
                out.write(reports.toString().getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                conn.disconnect();
                // Integer division accepts 200 through 299. Any other code leaves the rows new, so
                // the next send tries them again.
                if (code / 100 == 2) {
                    ContentValues v = new ContentValues();
                    v.put(FLAG, FLAG_SENT);
                    // Bounding the update by lastId keeps rows inserted after the query new. For
                    // example, if ids 3, 5 and 9 were posted, then lastId is 9, and a row 10 added
                    // meanwhile waits for the next send.
                    resolver.update(uri, v, FLAG + " = ? AND _id <= ?", new String[]{FLAG_NEW, String.valueOf(lastId)});
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setGoogleClicked(boolean clicked) { googleClicked = clicked; }

    public static void setLocalClicked(boolean clicked) { localClicked = clicked; }

    public static boolean isPendingInstall() { return pendingInstall; }

    public static void setPendingInstall(boolean pending) { pendingInstall = pending; }

    public static boolean isPendingUpgrade() { return pendingUpgrade; }

    public static void setPendingUpgrade(boolean pending) { pendingUpgrade = pending; }

    /** Plugin id -> the source of the download its launcher started. */
    public static Map<Integer, String> getDownTypeMap() { return downTypeMap; }
}
