/*
 * Builds Intents for SyncService and starts it with startService, one static method per kind of
 * request. Every request carries an action code, and all except the timed-sync request also carry
 * a sync id. Transfer and remove requests add a local path, a mode and a timestamp, and most add a
 * remote URI. Several methods rebuild both the local path and the remote URI from SyncState's root
 * path and sync URI, so callers can pass an absolute local path under the root.
 */
package obbetra.filexpertcore.sync.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.sync.IntentKeys;
import obbetra.filexpertcore.sync.SyncClock;
import obbetra.filexpertcore.sync.SyncService;
import obbetra.filexpertcore.sync.SyncState;

// Each request carries a numeric action code that SyncService dispatches on.
public class SyncServiceStarter {

    /**
     * Read once when the class is initialized, so the application must be available before any
     * method here is first called.
     */
    private static Context context = FeApplicationBase.getApplication();

    /**
     * Unlike the transfer requests, this one carries no LAST_SYNC timestamp.
     */
    public static void startSync(String localFilePath, Uri netFileUri, int mode,int syncId) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 1);
        intent.putExtra(IntentKeys.LOCAL_PATH, localFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Path and URI are sent as given, together with the caller's timestamp; SyncDirectoryTask
     * passes its own lastSync, so all requests from one scan share it.
     */
    public static void startUpload(String localFilePath, Uri netFileUri, int mode, long lastSync,int syncId) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 7);
        intent.putExtra(IntentKeys.LOCAL_PATH, localFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, lastSync);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);

    }
    
    /**
     * For root "/sdcard/Sync", sync URI text "S" and path "/sdcard/Sync/a/b.txt", the relative
     * path is "/a/b.txt", the local path is rebuilt unchanged and the URI becomes "S/a/b.txt". The
     * timestamp is taken now, not passed in.
     */
    public static void startUploadPath(String localFilePath, int mode,int syncId) {
    	String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
    	String newLocalFilePath = SyncState.getRootPath() + insidePath;
    	Uri netFileUri = Uri.parse(SyncState.getSyncUri() + insidePath);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 7);
        intent.putExtra(IntentKeys.LOCAL_PATH, newLocalFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, SyncClock.currentTime());
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * SyncDirectoryTask creates the local empty file or folder before sending this for a new
     * remote item.
     */
    public static void startDownload(String localFilePath, Uri netFileUri, int mode, long lastSync,int syncId) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 8);
        intent.putExtra(IntentKeys.LOCAL_PATH, localFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, lastSync);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Sends the same action code as startRemove; it differs only in taking the timestamp now
     * instead of from the caller.
     */
    public static void startRemoveLocal(String localFilePath, int mode,int syncId) {
    	String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
    	String newLocalFilePath = SyncState.getRootPath() + insidePath;
    	Uri netFileUri = Uri.parse(SyncState.getSyncUri() + insidePath);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 9);
        intent.putExtra(IntentKeys.LOCAL_PATH, newLocalFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, SyncClock.currentTime());
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }
    
    /**
     * SyncDirectoryTask calls this with the root path plus a relative key, which the replace turns
     * back into that key.
     */
    public static void startRemove(String localFilePath, int mode, long lastSync,int syncId) {
    	String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
    	String newLocalFilePath = SyncState.getRootPath() + insidePath;
    	Uri netFileUri = Uri.parse(SyncState.getSyncUri() + insidePath);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 9);
        intent.putExtra(IntentKeys.LOCAL_PATH, newLocalFilePath);
        intent.putExtra(IntentKeys.NET_URI, netFileUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, lastSync);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Unlike startRemove, no NET_URI is attached; only the local path is sent, without rebuilding
     * it.
     */
    public static void startRemoveNet(String localFilePath, int mode, long lastSync,int syncId) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 10);
        intent.putExtra(IntentKeys.LOCAL_PATH, localFilePath);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, lastSync);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Both local paths are turned into relative paths and resolved against the sync URI; only the
     * two remote URIs go into the request.
     */
    public static void startRename(String localOldPath, String localNewPath, int mode,int syncId) {
    	String insidePath = localOldPath.replace(SyncState.getRootPath(), "");
    	String newInsidePath = localNewPath.replace(SyncState.getRootPath(), "");
    	Uri oldNetUri = Uri.parse(SyncState.getSyncUri() + insidePath);
    	Uri newNetUri = Uri.parse(SyncState.getSyncUri() + newInsidePath);
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 11);
        intent.putExtra(IntentKeys.OLD_URI, oldNetUri);
        intent.putExtra(IntentKeys.NEW_URI, newNetUri);
        intent.putExtra(IntentKeys.MODE, mode);
        intent.putExtra(IntentKeys.LAST_SYNC, SyncClock.currentTime());
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Carries no sync id; the period alone goes with the request.
     */
    public static void startTimedSync(long period) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 12);
        intent.putExtra(IntentKeys.SYNC_PERIOD, period);
        context.startService(intent);
        
    }

    /**
     * Stopping is also delivered through startService, as one more action code.
     */
    public static void stopSync(int syncId) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 2);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
        
    }

    /**
     * Sent by SyncDirectoryTask.sync() before it starts scanning.
     */
    public static void startElapsedTimer(int syncId) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 15);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * Sent by the scan or by any task once the finished count equals the queued count.
     */
    public static void startCleanup(int syncId) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 16);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    public static void startWatching(int syncId) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 4);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }
    
    public static void stopWatching(int syncId) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 5);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

    /**
     * DownloadTask sends this for each local folder it creates.
     */
    public static void addWatchPath(String localFilePath, int syncId) {
    	
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 17);
        intent.putExtra(IntentKeys.LOCAL_PATH, localFilePath);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
        
    }
    
    /**
     * Sent by SyncDirectoryTask.sync() when the scan reports failure.
     */
    public static void showErrorNotification(int syncId) {
    	Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(IntentKeys.ACTION, 18);
        intent.putExtra(IntentKeys.SYNC_ID, syncId);
        context.startService(intent);
    }

}
