package obbetra.filexpertcore.sync.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;

/** A sync started elsewhere (the periodic one) while the screen is open: follow its progress. */
class SyncStatusReceiver extends BroadcastReceiver {
    private final SyncProgressActivity activity;

    SyncStatusReceiver(SyncProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Treated as AUTO_SYNC, whatever started the sync.
        activity.startSync(false, SyncHistoryContract.CallKeys.AUTO_SYNC);
    }
}
