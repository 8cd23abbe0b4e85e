/*
 * After a run completes, clicking the first toolbar item starts a hand sync. The activity is
 * reached through the completion runnable's timer task. Returning false leaves the click
 * unconsumed.
 */
package obbetra.filexpertcore.sync.view;

import android.view.MenuItem;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;

class HandSyncMenuListener implements MenuItem.OnMenuItemClickListener {
  final SyncCompleteRunnable syncCompleteRunnable;

  HandSyncMenuListener(SyncCompleteRunnable syncCompleteRunnable) {
    this.syncCompleteRunnable = syncCompleteRunnable;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    syncCompleteRunnable.progressTimerTask.activity.startSync(true, SyncHistoryContract
        .CallKeys.HAND_SYNC);
    return false;
  }
}
