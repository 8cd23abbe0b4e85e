/*
 * Uploads one local file, or creates the remote folder for a local folder, and records the result
 * in SyncState. On success the remote item is read back, so the stored version is its current file
 * id and the history entry uses the remote size. On failure the remote item at the URI is deleted
 * and the state entry dropped. The pending future, finished count and cleanup check follow as in
 * the other tasks, and the return value reports whether the item was created.
 */
package obbetra.filexpertcore.sync.tasks;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class UploadTask implements Callable {

    private String localFilePath;
    private Uri netFileUri;
    private long historyFlag;
    private int syncType;
    private int syncId;
    private PluginApplicationBase app;

    @Override
    public Object call() throws InterruptedException {
        return upload();
    }

    public UploadTask(String localFilePath, Uri netFileUri, long historyFlag, int syncType, int syncId) {
        this.localFilePath = localFilePath;
        this.netFileUri = netFileUri;
        this.historyFlag = historyFlag;
        this.syncType = syncType;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean upload() throws InterruptedException {
        Log.e("UploadTask", " localFilePath=" + localFilePath + " netFileUri=" + netFileUri);
        File file = GFile.getCachedFile(localFilePath, app);
        long fileSize = file.length();
        // A local path that no longer exists also gives 0 here, so that case takes the
        // remote-folder branch.
        int isFile = file.isFile() ? 1 : 0;
        boolean isCreated = false;
        
        SyncProgress progress = SyncState.getTask(syncId);
        progress.setCurrentPath(localFilePath);
        if (isFile == 1) {
            isCreated = app.uploadFile(localFilePath, netFileUri, fileSize);
        } else {
            isCreated = app.MakeDirInNet(netFileUri);
        }
        // Relative key, for example root "/sdcard/Sync" and path "/sdcard/Sync/a.txt" give
        // "/a.txt".
        String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
        if (isCreated) {
        	if(isFile == 1) {
        		progress.countUploaded();
        	}
        	// Pauses 300 ms before reading the uploaded item back; an interrupt leaves through
        	// call() and skips the remaining bookkeeping.
        	Thread.sleep(300);
			Log.e("replace", "insidePath=" + insidePath + " fileSize=" + fileSize + " lastModified" + file.lastModified() + " isFile=" + isFile);
			NetWorkFile netFile = app.getFile(netFileUri);
			SyncState.markSynced(insidePath, "",(!TextUtils.isEmpty(netFile.getFileId())?netFile.getFileId():""), syncId);
			if(isFile == 1) {
				// Only files are added to history, using the size reported remotely rather than
				// the local length.
				SyncState.addHistory(netFile.getSize(), syncType, historyFlag,syncId);
        	}
        } else {
            // A failed upload removes the remote item at netFileUri and forgets the path in
            // SyncState.
            app.deleteFiles(netFileUri);
            SyncState.deleteEntry(insidePath);
        }
        SyncState.getPendingFutures().remove(insidePath);
        progress.countFinished();
        if(!progress.isScanning()&&progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        return isCreated;

    }


}
