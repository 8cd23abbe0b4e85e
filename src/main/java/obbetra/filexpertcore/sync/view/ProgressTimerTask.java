package obbetra.filexpertcore.sync.view;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

  final SyncProgressActivity activity;

  ProgressTimerTask(SyncProgressActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    // Ticks can arrive before syncProgress is set; in that case the tick is skipped.
    if (activity.syncProgress == null) {
      return;
    }
    // state 100: the sync has finished
    if (activity.syncProgress.getState() == 100) {

      activity.activity.runOnUiThread(new SyncCompleteRunnable(this));
      activity.syncTimer.cancel();
    } else {
      activity.activity.runOnUiThread(new SyncProgressRunnable(this));
    }
  }
}
