/*
 * Dispatches toolbar menu clicks by the item position captured at setup: 0 starts a hand sync, 1
 * opens sync settings and 2 opens sync history. Any other position does nothing, and the click is
 * always reported as consumed.
 */
package obbetra.filexpertcore.sync.view;

import android.view.MenuItem;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
  final SyncProgressActivity activity;
  final int index;

  MenuItemClickListener(SyncProgressActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    if (index == 0) {
      activity.startSync(true, SyncHistoryContract.CallKeys.HAND_SYNC);
    } else if (index == 1) {
      activity.openSyncSettings();
    } else if (index == 2) {
      activity.openSyncHistory();
    }
    return true;
  }
}
