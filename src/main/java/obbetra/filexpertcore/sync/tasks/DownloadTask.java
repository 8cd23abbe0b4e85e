/*
 * Downloads one remote file, or creates the local folder for a remote folder, and records the
 * result in SyncState. Remote metadata is fetched first; if the remote item no longer exists,
 * nothing is created and only the closing bookkeeping runs. On success a file is counted, added to
 * history and marked synced with its md5 and file id. On failure the local path is deleted and the
 * state entry dropped. Every run ends with the same finished count and cleanup check as the other
 * tasks.
 */
package obbetra.filexpertcore.sync.tasks;

import android.net.Uri;
import android.util.Log;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class DownloadTask implements Callable {

    private String localFilePath;
    private Uri netFileUri;
    private long historyFlag;
    private int syncType;
    private int syncId;
    private PluginApplicationBase app;

    @Override
    public Object call() throws InterruptedException {
        return download();
    }

    public DownloadTask(String localFilePath, Uri netFileUri, long historyFlag, int syncType, int syncId) {
        this.localFilePath = localFilePath;
        this.netFileUri = netFileUri;
        this.historyFlag = historyFlag;
        this.syncType = syncType;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean download() throws InterruptedException {
        Log.e("DownloadTask", " localFilePath=" + localFilePath + " netFileUri=" + netFileUri);
        NetWorkFile file = app.getFile(netFileUri);
        long fileSize = file.getSize();
        int isFile = file.getIsFile();
        String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
        SyncProgress progress = SyncState.getTask(syncId);
        progress.setCurrentPath(localFilePath);
        if(file.isExist()) {
            boolean isCreated = false;
	
	        if (isFile == 1) {
	            isCreated = app.downloadFile(netFileUri, localFilePath, fileSize);
	        } else { 
	            File localDir = GFile.getCachedFile(localFilePath, app);
	            localDir.mkdirs();
	            // mkdirs returns false when the folder already exists, so success is judged by
	            // exists() instead.
	            isCreated = localDir.exists();
	        }
	
	        if (isCreated) {
	        	if(isFile == 1) {
	        		progress.countDownloaded();	
					SyncState.addHistory(fileSize, syncType, historyFlag,syncId);
	        	}else {
	        		// A created directory is added to the watched paths; its contents are not
	        		// recursed into here.
	        		SyncServiceStarter.addWatchPath(localFilePath, syncId);
	        	}
				Thread.sleep(300);
				Log.e("replace", "insidePath=" + insidePath + " fileSize=" + fileSize + " isFile=" + isFile);
				// Only files store an md5 and a file id; a folder is marked synced with two empty
				// strings.
				SyncState.markSynced(insidePath,(isFile == 1) ? file
						.getMd5() : "",
						(isFile == 1) ? file.getFileId()
								: "", syncId);
	            
	
	        } else {
	            // Removes the local path after a failed transfer, including an empty file
	            // SyncDirectoryTask may have created before queuing the download; a folder that
	            // still holds entries is not removed by File.delete.
	            GFile.getCachedFile(localFilePath, app).delete();
	            SyncState.deleteEntry(insidePath);
	
	        }
        }
        
        SyncState.getPendingFutures().remove(insidePath);
        progress.countFinished();
        if(!progress.isScanning()&&progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        // Returns true whatever the outcome; success or failure shows only in SyncState and the
        // progress counters.
        return true;
    }
}
