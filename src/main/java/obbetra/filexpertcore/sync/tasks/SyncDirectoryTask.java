/*
 * Compares a local directory tree with its remote counterpart and queues upload, download and
 * remove requests through SyncServiceStarter for each difference. sync() marks the job's
 * SyncProgress as scanning and walks both trees recursively through syncDirectory. It then clears
 * the flag and requests cleanup if every queued task has already finished. SyncState entries tell
 * a new item from one deleted on the other side: a one-sided item with an entry was removed on the
 * other side, while one without an entry was newly created. Each queued request raises the queued
 * count, and the worker tasks balance it with their finished counts.
 */
package obbetra.filexpertcore.sync.tasks;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import valvolio.Gfile.GFile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.sync.SyncClock;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class SyncDirectoryTask implements Callable {

    private String localRoot;
    private Uri netRoot;
    /**
     * Taken once at construction and sent with every request and history insert of this scan, so
     * they all share one timestamp.
     */
    private long lastSync;
    private int mode;
    private int syncId;
    private PluginApplicationBase app;
    /**
     * Set in sync() before any helper runs; syncFile, uploadDirectory and syncDirectory all count
     * queued work on it.
     */
    private SyncProgress progress;

    @Override
    public Object call() throws IOException {
        return sync();
    }

    public SyncDirectoryTask(String localRoot, Uri netRoot, int mode,int syncId) {
        this.localRoot = localRoot;
        this.netRoot = netRoot;
        this.lastSync = SyncClock.currentTime();
        this.mode = mode;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean sync() throws IOException {
    	// The elapsed time timer is started before scanning starts.
    	SyncServiceStarter.startElapsedTimer(syncId);
    	progress = SyncState.getTask(syncId);
    	progress.setScanning(true);
    	progress.setMode(mode);
        boolean isOk;
        try {
            isOk = syncDirectory(localRoot, netRoot);
        } catch (IOException e) {
            // A local placeholder that cannot be made ends the scan as a failed one.
            isOk = false;
        }
        progress.setScanning(false);
        // Covers the case where every queued task finished while scanning was still on, when none
        // of them could request cleanup themselves.
        progress = SyncState.getTask(syncId);
        if(progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        // A missing remote listing at the top level, or a failed scan, shows the error notification.
        if(!isOk){
        	SyncServiceStarter.showErrorNotification(syncId);
        }
        // Runs whether or not the scan succeeded.
        SyncState.setSyncFirstComplete(syncId);
        return isOk;
    }

    // Map keys are paths relative to localRoot / netRoot, so child URIs and files are built from the roots.
    private boolean syncDirectory(String localDirectory, Uri netDirectory) throws IOException {
        ArrayMap<String, File> localFileMap = listLocal(localDirectory);
        // A null map means the remote listing failed; nothing is queued for this directory and
        // false is returned. Recursive calls below ignore that result, so only a failed listing of
        // the root makes sync() report failure.
        ArrayMap<String, NetWorkFile> netFileMap = app.getFiles(netDirectory, netRoot);

        if (netFileMap != null) {

            Set<String> localKeys = localFileMap.keySet();
            Iterator<String> localIterator = localKeys.iterator();

            Set<String> netKeys = netFileMap.keySet();
            Iterator<String> netIterator = netKeys.iterator();

            boolean localDone = false;
            boolean netDone = false;

            // walk both listings side by side until each one is exhausted
            while (!(localDone) || !(netDone)) {
                // Each pass takes at most one key from each listing. With 3 local keys and 1
                // remote key, the remote side is marked done on the second pass and the local side
                // on the fourth, which ends the loop.
                if (localIterator.hasNext()) {
                    String insidePath = localIterator.next();
                    File localFile = localFileMap.get(insidePath);
                    Log.e("localIterator", localFile.getPath());
                    // On both sides: files go to syncFile for comparison, and directories are
                    // walked one level deeper.
                    if (netFileMap.containsKey(insidePath)) {
                        if (localFile.isFile()) {
                            syncFile(insidePath, netFileMap);
                        } else {
                            // The URI is the netRoot text followed by the relative key, for
                            // example netRoot text plus "/docs".
                            Uri netDirectoryUri = Uri.parse(netRoot + insidePath);
                            syncDirectory(localFile.getPath(), netDirectoryUri);
                        }
                    } else {
                        Uri netFileUri = Uri.parse(netRoot + insidePath);
                        // Local only: with a state entry the item was synced before and is handed
                        // to startRemoveNet; without one it is new and is uploaded.
                        if (SyncState.isExisted(insidePath)) {
                            SyncServiceStarter.startRemoveNet(localFile.getPath(), mode, lastSync,syncId);
                            progress.countQueued();
                        } else {
                            SyncServiceStarter.startUpload(localFile.getPath(), netFileUri, mode, lastSync,syncId);
                            progress.countQueued();
                            // The upload request covers the folder itself; uploadDirectory then
                            // queues one upload per file inside it, at any depth.
                            if (localFile.isDirectory()) {
                                uploadDirectory(localFile.getPath());
                            }
                        }
                    }
                } else if (!localDone) {
                    localDone = true;
                }

                if (netIterator.hasNext()) {
                    String insidePath = netIterator.next();
                    Log.e("netIterator", insidePath);
                    if (!localFileMap.containsKey(insidePath)) {
                    	NetWorkFile netFile = netFileMap.get(insidePath);
                        // Remote only, with a state entry: a remove request is queued for the
                        // local path and the entry is dropped at once. Only files raise the
                        // net-deleted count.
                        if (SyncState.isExisted(insidePath)) {
                        	progress.countQueued();
                            SyncServiceStarter.startRemove(SyncState.getRootPath() + insidePath, mode, lastSync,syncId);
                            if(netFile.getIsFile() == 1){
                            	progress.countNetDeleted();
                            }
                            SyncState.deleteEntry(insidePath);
                        } else {
                            // Remote only and new: the entry is marked unsynced before the null
                            // check. An empty local file or folder is created at the matching path
                            // before the download is queued.
                            File localFile = GFile.getCachedFile(localRoot + insidePath);
                            Uri newNetFileUri = Uri.parse(netRoot + insidePath);
                    		SyncState.markUnsynced(insidePath, "", "", app.getAccountId(newNetFileUri), 1);
                            if (netFile != null) {
                            	if(netFile.getIsFile() == 1) {
                            		localFile.createNewFile();
	                            }else {
	                            	localFile.mkdirs();
	                            }
                            	progress.countQueued();
                                SyncServiceStarter.startDownload(localFile.getPath(),newNetFileUri, mode, lastSync,syncId);
                                // A new remote folder is walked right away, so its children get
                                // their own placeholders and download requests in this scan.
                                if(netFile.getIsFile() == 0) {
                                	syncDirectory(localFile.getPath(), newNetFileUri);
                                }
                            }
                        }
                    }
                } else if (!netDone) {
                    netDone = true;
                }
            }
            // Runs once for every directory visited, on both the success and the failure path.
            SyncState.insertHistoryIfMissing(mode, lastSync,syncId);
            return true;
        } else {
            SyncState.insertHistoryIfMissing(mode, lastSync,syncId);
            return false;
        }
    }


    /**
     * Queues an upload for every file under a local folder, recursively, keyed by the path
     * relative to localRoot. Subfolders get no request of their own here; only their files are
     * queued, and the same hidden-name rule as listLocal applies.
     */
    private void uploadDirectory(String localDirectory) {

        File[] listLocalFile = GFile.getCachedFile(localDirectory, app).listFiles();
        if (listLocalFile != null) {
            String fileName;
            String absolutePath;
            int notSyncFileSetting = SyncState.getNotSyncFileSetting(syncId);
            for (File file : listLocalFile) {
               
                fileName = file.getName();
                absolutePath = file.getPath();
                // "." and ".." are always skipped; with the setting at 1, any name starting with
                // "." is skipped too.
                if (fileName.equals(".") || fileName.equals("..") || (notSyncFileSetting == 1 &&fileName.startsWith(".") )) {
                    continue;
                }
                
                if (file.isFile()) {
                    String insidePath = absolutePath.replace(localRoot,"");
                    Uri netFileUri = Uri.parse(netRoot + insidePath);
                    SyncServiceStarter.startUpload(file.getPath(), netFileUri, mode, lastSync,syncId);
                    progress.countQueued();
                } else {
                    uploadDirectory(absolutePath);
                }
            }
        }
    }

    /**
     * Size decides first: if sizes differ, the side with the later modification time wins. For
     * example, local 120 bytes at time 2000 against remote 100 bytes at time 1500 queues an
     * upload; equal times queue nothing.
     */
    private void syncFile(String localInsidePath, ArrayMap<String, NetWorkFile> netFileMap) {
        Uri netFileUri = Uri.parse(netRoot + localInsidePath);
        String localFilePath = localRoot + localInsidePath;
        NetWorkFile netFile = netFileMap.get(localInsidePath);
        File localFile = GFile.getCachedFile(localFilePath, app);

        if (netFile != null) {
        	long localModifiedDate = localFile.lastModified();
            long localSize = localFile.length();
            long netModifiedDate = netFile.getModifiedDate();

            if (localSize != netFile.getSize()) {
                   if (localModifiedDate > netModifiedDate) {
                    SyncServiceStarter.startUpload(localFilePath, netFileUri, mode, lastSync,syncId);
                    progress.countQueued();
                   } else if (localModifiedDate < netModifiedDate) {
                	// The download branch marks the path as syncing before queuing; the upload
                	// branch does not.
                	SyncState.updateSyncing(localInsidePath, 1);
		        	SyncServiceStarter.startDownload(localFilePath, netFileUri, mode, lastSync,syncId);
		            progress.countQueued();
		        }
			
                
            } else {
                String netVersion = netFile.getFileId();
                String localVersion = SyncState.getVersion(localInsidePath);
                Log.e("version", "insidePath=" + localInsidePath + " netVersion=" + netVersion + " localVersion=" + localVersion);
                // Equal sizes queue no transfer. An empty stored version is filled with the remote
                // file id, and a matching version marks the entry synced again. A different
                // non-empty version leaves the state as it is.
                if(netVersion!=null&&localVersion!=null){
	                if (localVersion.isEmpty()) {
					 	SyncState.markSynced(localInsidePath, "", netVersion, syncId);
		        	}
	                if(netVersion.equals(localVersion)){
	                	SyncState.markSynced(localInsidePath, "", netVersion, syncId);
	                }
                }
            }
        }
    }

    /**
     * Keys are paths relative to localRoot, the same form as the remote map keys, so both maps can
     * be looked up with one key. A folder that cannot be listed gives an empty map, since
     * listFiles returns null.
     */
    private ArrayMap<String,File> listLocal(String localDirectory) {
    	ArrayMap<String,File> fileMap = new ArrayMap<String,File>();
        int notSyncFileSetting = SyncState.getNotSyncFileSetting(syncId);
        File[] listLocalFile = GFile.getCachedFile(localDirectory,app).listFiles();
        
        if (listLocalFile != null) {
            for (final File file: listLocalFile) {
            	String absolutePath = file.getPath();
                String fileName = file.getName();
                if ( fileName.equals(".") || fileName.equals("..")|| ((notSyncFileSetting) == 1 && fileName.startsWith(".")) ) {
                	continue;
                }
            
                fileMap.put(absolutePath.replace(localRoot, ""), file);
            }

        }
        
        return fileMap;
    }
}
