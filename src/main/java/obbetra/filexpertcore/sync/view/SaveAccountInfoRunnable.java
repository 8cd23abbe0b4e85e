/*
 * Saves the account info for the screen's account index. The screen runs it on a new thread
 * started from onCreate, off the UI thread.
 */
package obbetra.filexpertcore.sync.view;

import obbetra.filexpertcore.PluginApplicationBase;

  class SaveAccountInfoRunnable implements Runnable {
    final SyncProgressActivity activity;

    SaveAccountInfoRunnable(SyncProgressActivity activity) {
      this.activity = activity;
    }

    @Override public void run() {
      PluginApplicationBase.getPluginAppBase().saveAccountInfo(
          activity.accountIndex);
    }
  }
