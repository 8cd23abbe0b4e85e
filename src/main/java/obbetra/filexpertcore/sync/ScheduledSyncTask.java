package obbetra.filexpertcore.sync;

import java.util.TimerTask;

/** The periodic sync: each period starts a sync of the account unless one is running or not allowed. */
class ScheduledSyncTask extends TimerTask {
    private final SyncService service;
    private final SyncProgress state;
    private final int syncId;

    ScheduledSyncTask(SyncService service, SyncProgress state, int syncId) {
        this.service = service;
        this.state = state;
        this.syncId = syncId;
    }

    @Override
    public void run() {
        // A period that finds a run going, or sync not allowed, is skipped rather than queued.
        if (!state.isSyncing() && SyncState.shouldSync(syncId)) {
            service.startSync(syncId);
        }
    }
}
