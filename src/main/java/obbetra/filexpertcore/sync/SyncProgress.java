package obbetra.filexpertcore.sync;

import java.io.File;

/**
 * One account's sync run, shared by the service, its tasks (on other threads) and the progress
 * screen: the state (2 running, 100 finished), the counts per kind, the current file and the
 * seconds elapsed.
 */
public class SyncProgress {
    /**
     * Volatile so the screen's thread sees writes made by the service threads.
     */
    private volatile int state, mode;
    private volatile boolean syncing, scanning;
    /**
     * The counts are not volatile; they are read and written only in synchronized methods.
     */
    private int queued, finished, uploaded, downloaded, localDeleted, netDeleted;
    private volatile String currentPath;
    private volatile long startTime;
    /** Advanced once a second by ElapsedTimeTask while the service's elapsed timer runs. */
    volatile int elapsedSeconds;

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    /** 100 ends the run, so the service takes the next start command. */
    public void setProgress(int state) {
        this.state = state;
        if (state == 100) syncing = false;
    }

    public boolean isSyncing() { return syncing; }

    public void setSyncing(boolean syncing) { this.syncing = syncing; }

    public boolean isScanning() { return scanning; }

    public void setScanning(boolean scanning) { this.scanning = scanning; }

    public void setMode(int mode) { this.mode = mode; }

    public synchronized void countQueued() { queued++; }

    public synchronized void countFinished() { finished++; }

    public synchronized void countUploaded() { uploaded++; }

    public synchronized void countDownloaded() { downloaded++; }

    public synchronized void countLocalDeleted() { localDeleted++; }

    public synchronized void countNetDeleted() { netDeleted++; }

    public synchronized int getQueuedCount() { return queued; }

    public synchronized int getFinishedCount() { return finished; }

    public synchronized int getUploadCount() { return uploaded; }

    public synchronized int getDownloadCount() { return downloaded; }

    public synchronized int getDeleteLocalCount() { return localDeleted; }

    public synchronized int getDeleteCloudCount() { return netDeleted; }

    public void setCurrentPath(String path) { currentPath = path; }

    /**
     * Returns only the last path segment; for example, "/sdcard/a/b.txt" gives "b.txt".
     */
    public String getCurrentFileName() { return currentPath == null ? null : new File(currentPath).getName(); }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public int getElapsedSeconds() { return elapsedSeconds; }

    /** Readies a new run; a run still going (state 2 or syncing) keeps its figures. */
    public void prepare() {
        if (state != 2 && !syncing) reset();
    }

    public synchronized void reset() {
        state = 0;
        // Also clears syncing, so a reset ends a run just as setProgress(100) does.
        syncing = scanning = false;
        queued = finished = uploaded = downloaded = localDeleted = netDeleted = 0;
        // startTime and mode are not cleared; the next run sets them.
        currentPath = null;
        elapsedSeconds = 0;
    }
}
