package obbetra.filexpertcore.sync.view;

import android.view.MenuItem;

import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;

class StopSyncMenuListener implements MenuItem.OnMenuItemClickListener {
  final SyncProgressActivity activity;

  StopSyncMenuListener(SyncProgressActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    // Stops the sync and then the elapsed time timer for this account; the menu icon is restored
    // only when the timer sees the finished state.
    SyncServiceStarter.stopSync(activity.accountIndex);
    SyncServiceStarter.stopElapsedTimer(activity.accountIndex);
    return false;
  }
}
