package obbetra.filexpertcore.sync.view;

import android.view.MenuItem;

import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;

class StopSyncMenuListener implements MenuItem.OnMenuItemClickListener {
  final SyncProgressActivity activity;

  StopSyncMenuListener(SyncProgressActivity activity) {
    this.activity = activity;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    // Stops the sync and then asks for its cleanup for this account; the menu icon is restored
    // only when the timer sees the finished state.
    SyncServiceStarter.stopSync(activity.accountIndex);
    SyncServiceStarter.startCleanup(activity.accountIndex);
    return false;
  }
}
