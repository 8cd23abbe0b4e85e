/*
 * Deletes one remote file or folder through the plugin application and updates SyncState for it.
 * The remote item is looked up before the delete, so its size and file flag are still available
 * for the history record. The closing bookkeeping matches the other tasks: the pending future is
 * removed, a finished task is counted, and cleanup is requested when the finished count reaches
 * the queued count after scanning.
 */
package obbetra.filexpertcore.sync.tasks;

import android.net.Uri;
import android.util.Log;

import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class DeleteNetTask implements Callable {

    private Uri netFileUri;
    private long historyFlag;
    private int syncType;
    private int syncId;
    private PluginApplicationBase app;

    @Override
    public Object call() {
        return deleteNet();
    }

    public DeleteNetTask(Uri netFileUri, long historyFlag, int syncType, int syncId) {
        this.netFileUri = netFileUri;
        this.historyFlag = historyFlag;
        this.syncType = syncType;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean deleteNet() {
        Log.e("DeleteTask", " netFileUri=" + netFileUri);
        SyncProgress progress = SyncState.getTask(syncId);
        // The shown path is the URI text with the sync URI text removed, so it is relative to the
        // sync root.
        progress.setCurrentPath(netFileUri.toString().replace(SyncState.getSyncUri().toString(), ""));
       
        NetWorkFile file = app.getFile(netFileUri);
        long size = file.getSize();
        boolean isDeleted = app.deleteFiles(netFileUri);
        String insidePath = netFileUri.toString().replace(SyncState.getSyncUri().toString(), "");
        
        if (isDeleted) {
        	Log.e("delete", "insidePath=" + insidePath);
            SyncState.deleteEntry(insidePath);
            // Only files get a history record; a deleted folder just loses its state entry.
            if(file.getIsFile() == 1) {
            	SyncState.addHistory(size, syncType, historyFlag,syncId);
            }
        }
        SyncState.getPendingFutures().remove(insidePath);
        progress.countFinished();
        if(!progress.isScanning()&&progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        // Returns true even when the remote delete failed; a failure shows only as the state entry
        // being kept.
        return true;
    }
}
