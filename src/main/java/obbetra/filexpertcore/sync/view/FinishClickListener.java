/*
 * Closes the sync progress screen when the toolbar navigation button is clicked.
 */
package obbetra.filexpertcore.sync.view;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final SyncProgressActivity activity;

  FinishClickListener(SyncProgressActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    activity.activity.finish();
  }
}
