/*
 * Drives the sync screen for one account index read from the launching intent. onCreate binds the
 * views and loads the shared SyncProgress for that index; if the progress is already in state 2,
 * it starts the progress Timer, and startSync does the same for a new run. Each tick posts
 * SyncProgressRunnable to the UI thread, or SyncCompleteRunnable once the state reaches 100. The
 * first toolbar item acts as a stop action while a run is going and as a hand-sync action when it
 * is done. The timer and broadcast receiver live from onCreate to onDestroy.
 */
package obbetra.filexpertcore.sync.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import obbetra.filexpertcore.ColorRes;
import obbetra.filexpertcore.DrawableIds;
import obbetra.filexpertcore.IdRes;
import obbetra.filexpertcore.Layout;
import obbetra.filexpertcore.MenuRes;
import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;
import obbetra.filexpertcore.sync.IntentKeys;
import obbetra.filexpertcore.sync.SyncClock;
import obbetra.filexpertcore.sync.SyncState;
import obbetra.filexpertcore.sync.SyncProgress;
import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;
import obbetra.filexpertcore.utils.AppUtils;

/**
 * Screen for one sync account: shows account storage figures, the start, finish and elapsed time
 * of the current run, and per-kind file counts, polled from the shared SyncProgress every 500 ms
 * while a sync is running.
 */
public class SyncProgressActivity extends AppCompatActivity {
  Toolbar toolbar;
  /**
   * Taken from the ACCOUNT_INDEX intent extra, defaulting to 1. It selects the SyncProgress task
   * and every SyncState preference read on this screen.
   */
  int accountIndex;
  /**
   * Replaced on every startProgressTimer call. It is cancelled by the timer task at state 100 or
   * by onDestroy.
   */
  Timer syncTimer;
  private TextView startTimeView;
  TextView finishTimeView;
  TextView lastTimeView;
  TextView statusView;
  TextView currentSyncView;
  TextView currentSyncFileView;
  LinearLayout currentSyncLayout;
  /**
   * Shared with the timer thread, which reads its state on each tick. It stays null until
   * initSyncData assigns it.
   */
  SyncProgress syncProgress;
  private TextView uploadFileCountView;
  private TextView downloadFileCountView;
  private TextView deleteLocalView;
  private TextView deleteCloudView;
  private TextView emailView;
  private TextView totalSizeView;
  private TextView usedSizeView;
  private TextView sharedSizeView;
  private TextView leftSizeView;
  /**
   * Set to this in onCreate. The listeners and timer task use it to finish the screen and to post
   * work to the UI thread.
   */
  Activity activity;
  /**
   * Registered for SYNC_ACTION broadcasts in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver syncReceiver = new SyncStatusReceiver(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.sync_progress_layout);
    activity = this;
    registerReceiver(syncReceiver, new IntentFilter(IntentKeys.SYNC_ACTION));
    // Must run before initSyncData, which looks up the task by accountIndex.
    readAccountIndex();
    initViews();
    // Must run after initViews because it writes into the views, and before
    // initMenu/checkAutoSync, which rely on syncProgress being set.
    initSyncData();
    initMenu();
    checkAutoSync();
    saveAccountInfoAsync();
  }

  private void checkAutoSync() {
    Intent it = getIntent();
    // The intent reuses the SYNC_ACTION key as a boolean extra. When it is true, the screen starts
    // an auto-mode sync through the service as soon as it opens.
    if (it != null && it.getBooleanExtra(IntentKeys.SYNC_ACTION, false)) {
      startSync(true, SyncHistoryContract.CallKeys.AUTO_SYNC);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Checked in order: if sync is not allowed, the failure hint is shown. Otherwise a directory
    // setting of 0 or an empty local path shows the unavailable hint. In all other cases the row
    // is hidden, and a running sync's next tick makes it visible again.
    if (!SyncState.shouldSync(accountIndex)) {
      currentSyncView.setText(getString(StringRes.sync_failure));
      currentSyncFileView.setText(StringRes.sync_failure_check);
      currentSyncView.setTextColor(getResources().getColor(
          ColorRes.syncing_text));
      currentSyncFileView.setTextColor(getResources().getColor(
          ColorRes.syncing_text));
      currentSyncLayout.setVisibility(View.VISIBLE);
    } else if (SyncState.getSyncDirSetting(accountIndex)
        == 0 || TextUtils.isEmpty(SyncState.getSyncLocalFile
        (accountIndex))) {
      currentSyncView.setText(getString(StringRes.sync_unavai));
      currentSyncFileView.setText(StringRes.sync_unavai_check);
      currentSyncView.setTextColor(getResources().getColor(
          ColorRes.syncing_text));
      currentSyncFileView.setTextColor(getResources().getColor(
          ColorRes.syncing_text));
      currentSyncLayout.setVisibility(View.VISIBLE);
    } else {
      currentSyncLayout.setVisibility(View.GONE);
    }
    // Set on every resume and cleared only in onDestroy.
    SyncState.setRunning(true);
  }

  private void readAccountIndex() {
    Intent it = getIntent();
    if (it != null) {
      // Falls back to 1 both when the extra is absent and when there is no intent.
      accountIndex = it.getIntExtra(IntentKeys.ACCOUNT_INDEX, 1);
    } else {
      accountIndex = 1;
    }
  }

  private void initViews() {
    toolbar = (Toolbar) findViewById(IdRes.toolbar);
    toolbar.setNavigationOnClickListener(new FinishClickListener(this));
    // The menu is inflated here so that initMenu and startProgressTimer can fetch item 0
    // afterwards.
    toolbar.inflateMenu(MenuRes.menu_sync_info);

    startTimeView = (TextView) findViewById(IdRes.sync_start);
    finishTimeView = (TextView) findViewById(IdRes.sync_finish);
    lastTimeView = (TextView) findViewById(IdRes.last_time);
    statusView = (TextView) findViewById(IdRes.sync_status);
    currentSyncLayout = (LinearLayout) findViewById(IdRes.current_sync_layout);
    currentSyncView = (TextView) findViewById(IdRes.current_sync);
    currentSyncFileView = (TextView) findViewById(IdRes.current_sync_file);
    uploadFileCountView = (TextView) findViewById(IdRes.upload_file_count);
    downloadFileCountView = (TextView) findViewById(IdRes.download_file_count);
    deleteLocalView = (TextView) findViewById(IdRes.delete_local);
    deleteCloudView = (TextView) findViewById(IdRes.delete_cloud);
    emailView = (TextView) findViewById(IdRes.email);
    totalSizeView = (TextView) findViewById(IdRes.totalSize);
    usedSizeView = (TextView) findViewById(IdRes.usedSize);
    sharedSizeView = (TextView) findViewById(IdRes.sharedSize);
    leftSizeView = (TextView) findViewById(IdRes.leftSize);
  }

  private void initSyncData() {
    // This is the same task object the timer thread reads for this account. prepare is called on
    // it before its state is inspected.
    syncProgress = SyncState.getTask(accountIndex);
    syncProgress.prepare();
    long startTime;
    // state 2: a sync is in progress
    if (syncProgress.getState() == 2) {
      // A running sync keeps its recorded start. Otherwise the current clock time is written back
      // as the start.
      startTime = syncProgress.getStartTime();
    } else {
      startTime = SyncClock.now();
    }
    syncProgress.setStartTime(startTime);
    startTimeView.setText(SyncClock.formatTime(startTime));
    finishTimeView.setText("");
    statusView.setText(getString(StringRes.status_completed));
    // The '&' placeholder in the count template is filled with 0 until refreshFileCounts supplies
    // real counts.
    String countTemplate = getString(StringRes.sync_files_number).replace("&",
        "0");
    uploadFileCountView.setText(countTemplate);
    downloadFileCountView.setText(countTemplate);
    deleteLocalView.setText(countTemplate);
    deleteCloudView.setText(countTemplate);

    long total = SyncState.getLongPref("totalSize", accountIndex);
    long used = SyncState.getLongPref("usedSize", accountIndex);
    long shared = SyncState.getLongPref("sharedSize", accountIndex);
    emailView.setText(SyncState.getStringPref("email", accountIndex));
    totalSizeView.setText(AppUtils.formatFileSize(total));
    usedSizeView.setText(AppUtils.formatFileSize(used));
    sharedSizeView.setText(AppUtils.formatFileSize(shared));
    // Free space is total minus used only; shared is shown but not subtracted. For example, total
    // 10,000 and used 4,000 bytes passes 6,000 to the formatter.
    leftSizeView.setText(AppUtils.formatFileSize(total - used));

    // Reopening the screen during a run resumes polling from the existing progress.
    if (syncProgress.getState() == 2) {
      startProgressTimer();
    }
  }

  private void initMenu() {
    toolbar.setTitleTextColor(getResources().getColor(
        ColorRes.top_toolbar_txt_color));
    MenuItem item;
    // Each listener keeps its item's position, so the menu order decides which action an item
    // triggers.
    for (int i = 0; i < toolbar.getMenu().size(); i++) {
      item = toolbar.getMenu().getItem(i);
      item.setOnMenuItemClickListener(new MenuItemClickListener(this, i));
    }

  }

  final void openSyncSettings() {
    Intent it = new Intent();
    // The settings screen is opened through an explicit component, by class name rather than
    // through an intent filter.
    it.setComponent(new ComponentName("obbetra.filexpert",
        "obbetra.filexpert.setting.SyncSettingActivity"));
    startActivity(it);
  }

  final void openSyncHistory() {
    Intent it = new Intent();
    it.setComponent(new ComponentName("obbetra.filexpert",
        "obbetra.filexpert.sync.SyncHistoryActivity"));
    // The history screen receives the plugin's sync history URI as a string, the plugin id and
    // this account index.
    it.putExtra("syncSelectUri",
        PluginApplicationBase.getPluginAppBase().getSyncHistoryUri().toString
            ());
    it.putExtra(IntentKeys.PLUGIN_ID, PluginApplicationBase.getPluginAppBase()
        .getPluginId());
    it.putExtra(IntentKeys.ACCOUNT_INDEX, accountIndex);
    startActivity(it);
  }

  /**
   * handSync decides whether the sync is started through the service; the on-screen progress
   * state is reset and the timer started either way.
   */
  final void startSync(boolean handSync, int syncMode) {
    // Both roots are read before the guard but are only used when handSync starts the service.
    String localRoot = SyncState.getSyncLocalFile(accountIndex);
    Uri netRoot = SyncState.getSyncNetUri(accountIndex);
    // Returns silently when sync is not allowed or the directory setting is 0, leaving the UI and
    // timer untouched.
    if (!SyncState.shouldSync(accountIndex)
        || SyncState.getSyncDirSetting(accountIndex)
        == 0) {
      // 不需要同步而返回
      return;
    }
    if (handSync) {
      SyncServiceStarter.startSync(localRoot, netRoot, syncMode,
          accountIndex);
    }
    // prepare and a fresh start time are applied to the shared progress before the timer begins
    // ticking.
    syncProgress.prepare();
    long syncStart = SyncClock.now();
    syncProgress.setStartTime(syncStart);
    statusView.setText(getString(StringRes.sync_network_progress));
    currentSyncView.setText(getString(StringRes.sync_ing));
    currentSyncFileView.setText("");
    currentSyncView.setTextColor(getResources().getColor(
        ColorRes.top_toolbar_bg));
    currentSyncFileView.setTextColor(getResources().getColor(
        ColorRes.top_toolbar_bg));
    // The current-sync row shows the generic syncing label until a tick reports a file name.
    currentSyncLayout.setVisibility(View.VISIBLE);
    startTimeView.setText(SyncClock.formatTime(syncStart));
    finishTimeView.setText("");
    lastTimeView.setText("");

    startProgressTimer();
  }

  /**
   * Each call cancels the Timer held in syncTimer and creates a new one, which onDestroy cancels.
   */
  private void startProgressTimer() {
    if (syncTimer != null) {
      syncTimer.cancel();
    }
    syncTimer = new Timer();
    ProgressTimerTask task = new ProgressTimerTask(this);
    // The first tick comes after 500 ms and then every 500 ms, on the Timer's own thread.
    syncTimer.schedule(task, 500, 500);
    // State is set to 2 so that the first tick does not read an earlier state 100 and end polling
    // at once.
    syncProgress.setState(2);
    MenuItem item = toolbar.getMenu().getItem(0);
    // Item 0 becomes the stop button until SyncCompleteRunnable restores the sync icon and the
    // hand-sync listener.
    item.setIcon(DrawableIds.forbiden_sync);
    item.setOnMenuItemClickListener(new StopSyncMenuListener(this));
  }

  final void refreshFileCounts() {
    // Each count replaces the '&' placeholder in a freshly loaded copy of the template. For
    // example, an upload count of 7 turns '&' into '7'.
    String countTemplate = getString(StringRes.sync_files_number).replace("&",
        String.valueOf(syncProgress.getUploadCount()));
    uploadFileCountView.setText(countTemplate);
    countTemplate = getString(StringRes.sync_files_number).replace("&",
        String.valueOf(syncProgress.getDownloadCount()));
    downloadFileCountView.setText(countTemplate);
    countTemplate = getString(StringRes.sync_files_number).replace("&",
        String.valueOf(syncProgress.getDeleteLocalCount()));
    deleteLocalView.setText(countTemplate);
    countTemplate = getString(StringRes.sync_files_number).replace("&",
        String.valueOf(syncProgress.getDeleteCloudCount()));
    deleteCloudView.setText(countTemplate);
  }

  private void saveAccountInfoAsync() {
    // A new thread is started on each onCreate, so the save runs off the UI thread.
    new Thread(new SaveAccountInfoRunnable(this)).start();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops further ticks from posting runnables to this destroyed screen.
    if (syncTimer != null) {
      syncTimer.cancel();
    }
    unregisterReceiver(syncReceiver);
    SyncState.setRunning(false);
  }

}
