/*
 * Renames a remote item from oldUri to newUri and moves its SyncState entry to the new relative
 * path. After a successful rename the item is read again at the new URI. The stored version then
 * becomes its current file id, and a history record is added with its size. The pending future is
 * removed under the old relative path, followed by the usual finished count and cleanup check.
 */
package obbetra.filexpertcore.sync.tasks;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class RenameTask implements Callable {

    private Uri oldUri;
    private Uri newUri;
    private long historyFlag;
    private int syncType;
    private int syncId;
    private PluginApplicationBase app;

    @Override
    public Object call() {
        return rename();
    }

    public RenameTask(Uri oldUri, Uri newUri, long historyFlag, int syncType, int syncId) {
        this.oldUri = oldUri;
        this.newUri = newUri;
        this.historyFlag = historyFlag;
        this.syncType = syncType;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean rename() {
        Log.e("RenameTask", " oldUri=" + oldUri + " newUri=" + newUri);
        SyncProgress progress = SyncState.getTask(syncId);
        boolean isRenamed = app.rename(oldUri, newUri);
        // Both relative paths are the URI text with the sync URI text removed, matching how the
        // other tasks key SyncState.
        String insidePath = oldUri.toString().replace(SyncState.getSyncUri().toString(), "");
        String newInsidePath = newUri.toString().replace(SyncState.getSyncUri().toString(), "");

        if (isRenamed) {
        	NetWorkFile file = app.getFile(newUri);
        	// A null or empty file id is stored as an empty version.
        	String version = !TextUtils.isEmpty(file.getFileId()) ? file.getFileId() : "";
        	Log.e("rename", "insidePath=" + insidePath + " newInsidePath=" + newInsidePath + " version=" + version);
            SyncState.renameInsidePath(insidePath, newInsidePath,version);
            SyncState.addHistory(file.getSize(), syncType, historyFlag,syncId);

        }
        // The pending future is looked up by the old relative path, whether or not the rename
        // succeeded.
        SyncState.getPendingFutures().remove(insidePath);
        progress.countFinished();
        if(!progress.isScanning()&&progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        // Always true; a failed rename only leaves the old state entry in place and adds no
        // history.
        return true;
    }
}
