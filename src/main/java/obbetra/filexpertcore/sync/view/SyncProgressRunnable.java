/*
 * Updates the running-sync view on the UI thread; the timer task posts it on each tick before
 * state 100. It acts only while the shared progress is in state 2. It then shows the in-progress
 * status, the current-sync row with the file being synced, and the latest file counts.
 */
package obbetra.filexpertcore.sync.view;

import android.text.TextUtils;
import android.view.View;

import obbetra.filexpertcore.ColorRes;
import obbetra.filexpertcore.StringRes;

class SyncProgressRunnable implements Runnable {
  final ProgressTimerTask progressTimerTask;

  SyncProgressRunnable(ProgressTimerTask progressTimerTask) {
    this.progressTimerTask = progressTimerTask;
  }

  @Override public void run() {
    // state 2: a sync is in progress
    if (progressTimerTask.activity.syncProgress.getState() == 2) {
      progressTimerTask.activity.statusView.setText(
          progressTimerTask.activity.getString(StringRes.sync_network_progress));
      progressTimerTask.activity.currentSyncLayout.setVisibility(View.VISIBLE);
      String currentFile = progressTimerTask.activity.syncProgress.getCurrentFileName();
      // With a file name, the row shows the per-file label and that name, both in the toolbar
      // background color.
      if (!TextUtils.isEmpty(currentFile)) {
        progressTimerTask.activity.currentSyncView.setTextColor(
            progressTimerTask.activity.getResources().getColor(
                ColorRes.top_toolbar_bg));
        progressTimerTask.activity.currentSyncFileView.setTextColor(
            progressTimerTask.activity.getResources().getColor(
                ColorRes.top_toolbar_bg));
        progressTimerTask.activity.currentSyncView.setText(
            progressTimerTask.activity.getString(StringRes.sync_info_ing));
        progressTimerTask.activity.currentSyncFileView.setText(currentFile);
      } else {
        // Without a file name, the file line is cleared and only the generic syncing label is
        // shown.
        progressTimerTask.activity.currentSyncFileView.setText("");
        progressTimerTask.activity.currentSyncView.setTextColor(
            progressTimerTask.activity.getResources().getColor(
                ColorRes.top_toolbar_bg));
        progressTimerTask.activity.currentSyncView.setText(
            progressTimerTask.activity.getString(StringRes.sync_ing));
      }
      // Counts refresh on every tick in state 2, so they follow the run as it proceeds.
      progressTimerTask.activity.refreshFileCounts();
    }
  }
}
