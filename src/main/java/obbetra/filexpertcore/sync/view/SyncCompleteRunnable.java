/*
 * Shows the finished state of a sync on the UI thread; the progress timer task posts it once the
 * shared progress reports state 100. It refreshes the file counts, hides the current-sync row, and
 * fills in the finish time, elapsed time and completed status. It also switches the first toolbar
 * item from the stop action back to a hand-sync action.
 */
package obbetra.filexpertcore.sync.view;

import android.view.MenuItem;
import android.view.View;

import obbetra.filexpertcore.DrawableIds;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.sync.SyncClock;

class SyncCompleteRunnable implements Runnable {
  final ProgressTimerTask progressTimerTask;

  SyncCompleteRunnable(ProgressTimerTask progressTimerTask) {
    this.progressTimerTask = progressTimerTask;
  }

  @Override public void run() {
    progressTimerTask.activity.refreshFileCounts();
    progressTimerTask.activity.currentSyncLayout.setVisibility(View.GONE);
    String elapsedText = progressTimerTask.activity.getString(StringRes.sync_sec).replace(
        "&", String.valueOf(progressTimerTask.activity
            .syncProgress.getElapsedSeconds()));
    // Finish time is the start time in milliseconds plus elapsed seconds times 1000. For example,
    // a start of 1,000,000 ms with 42 s elapsed gives 1,042,000 ms.
    progressTimerTask.activity.finishTimeView.setText(
        SyncClock.formatTime(progressTimerTask.activity.syncProgress.getStartTime() + progressTimerTask.activity.syncProgress.getElapsedSeconds() * 1000));
    progressTimerTask.activity.lastTimeView.setText(elapsedText);
    progressTimerTask.activity.statusView.setText(
        progressTimerTask.activity.getString(StringRes.status_completed));
    MenuItem item = progressTimerTask.activity.toolbar.getMenu().getItem(
        0);
    item.setIcon(DrawableIds.img_sync);
    item.setOnMenuItemClickListener(new HandSyncMenuListener(this));

    // prepare runs last, after every read of the finished run's times and counts above.
    progressTimerTask.activity.syncProgress.prepare();
  }
}
