/*
 * Deletes one local file or a whole local directory tree for a sync job and keeps the shared
 * SyncState bookkeeping in step. call() runs deleteLocal(), which marks each path as syncing,
 * deletes it, and adds one history record and one deleted count for every removed file. It then
 * drops the state entry and the pending future, both keyed by the path relative to the sync root.
 * Every run counts one finished task on the job's SyncProgress. The run that brings the finished
 * count level with the queued count, after scanning has ended, asks the service for cleanup.
 */
package obbetra.filexpertcore.sync.tasks;

import android.util.Log;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.concurrent.Callable;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.SyncState;

public class DeleteLocalTask implements Callable {

    private PluginApplicationBase app;
    String localFilePath;
    private long historyFlag;
    private int syncType;
    private int syncId;

    @Override
    public Object call() throws InterruptedException {
        return deleteLocal();
    }

    public DeleteLocalTask(String localFilePath, long historyFlag, int syncType, int syncId) {
        this.localFilePath = localFilePath;
        this.historyFlag = historyFlag;
        this.syncType = syncType;
        this.syncId = syncId;
        this.app = PluginApplicationBase.getPluginAppBase();
    }

    public Boolean deleteLocal() throws InterruptedException {
        Log.e("DeleteLocalTask", " localFilePath=" + localFilePath);
        SyncProgress progress = SyncState.getTask(syncId);
        progress.setCurrentPath(localFilePath);
        // Relative key for state and pending futures, for example root "/sdcard/Sync" and path
        // "/sdcard/Sync/a.txt" give "/a.txt". replace removes every occurrence of the root string,
        // not only a leading one.
        String insidePath = localFilePath.replace(SyncState.getRootPath(), "");
        File file = GFile.getCachedFile(localFilePath, app);
        boolean isDeleted = false;
        // The size is read before deleting, because a removed file no longer reports its length;
        // the value feeds the history record.
        long size = file.length();

        if (file.isFile()) {
            SyncState.updateSyncing(localFilePath, 1);
            isDeleted = file.delete();

            if (isDeleted) {
                SyncState.addHistory(size, syncType, historyFlag,syncId);
                progress.countLocalDeleted();
            }
        } else {
            // A directory counts as deleted, and its entry is dropped, only if it is gone afterwards.
            deleteRecursive(file, progress);
            isDeleted = !file.exists();
        }

        // Pauses 300 ms before the state is touched; an interrupt here leaves the task through
        // call() as InterruptedException, skipping the bookkeeping below.
        Thread.sleep(300);

        if (isDeleted) {
            SyncState.deleteEntry(insidePath);
        }
        
        // Runs whether or not the deletion succeeded.
        SyncState.getPendingFutures().remove(insidePath);
        progress.countFinished();
        // Cleanup is requested here only after scanning has ended; tasks that finish while
        // SyncDirectoryTask is still scanning are covered by the same check in its sync().
        if(!progress.isScanning()&&progress.getFinishedCount() == progress.getQueuedCount()){
        	SyncServiceStarter.startCleanup(syncId);
        }
        return isDeleted;
    }

    private void deleteRecursive(File file, SyncProgress progress) {
        SyncState.updateSyncing(file.getPath(), 1);
        File[] files = file.listFiles();

        if (files != null) {
            for (File child : files) {
                // Each deleted child file gets its own history record and deleted count, using the
                // parent task's syncType and historyFlag.
                if (child.isFile()) {
                    SyncState.updateSyncing(child.getPath(), 1);
                    long size = child.length();
                    progress.setCurrentPath(child.getPath());
                    if (child.delete()) {
                        SyncState.addHistory(size, syncType, historyFlag,syncId);
                        progress.countLocalDeleted();
                    }
                } else {
                    deleteRecursive(child, progress);
                }
            }
        }

        // The directory itself is deleted last, after its children, since File.delete fails on a
        // directory that still has entries; deleteLocal judges success by exists() afterwards.
        file.delete();
    }
}
