package obbetra.filexpertcore.sync;

import java.util.TimerTask;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;
import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;

/** Uploads a file the observer saw written, once its short delay has passed. */
class DelayedEventTask extends TimerTask {
    private final SyncFileObserver observer;
    private final String path;

    DelayedEventTask(SyncFileObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() {
        // Recorded as an automatic sync, for the account of the observer that saw the write.
        SyncServiceStarter.startUploadPath(path, SyncHistoryContract.CallKeys.AUTO_SYNC, observer.accountId);
    }
}
