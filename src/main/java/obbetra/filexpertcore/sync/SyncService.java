/*
 * Runs file sync in the background, dispatching on an integer command in each start intent.
 * onCreate registers a battery receiver, takes a wake lock, schedules a repeating restart alarm
 * and starts a monitor thread. A directory scan (command 1 or startSync) sets the global root path
 * and sync URI. Per-file upload, download, delete and rename commands key their futures by path
 * relative to those values in SyncState's pending map, and each new task for a key cancels and
 * replaces the pending one. Separate timers drive periodic sync and a once-a-second elapsed-time
 * tick. onDestroy tears all of this down and asks for watching and timed sync to be started again.
 */
package obbetra.filexpertcore.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import obbetra.filexpertcore.DrawableIds;
import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;
import obbetra.filexpertcore.contentprovider.sync.SyncSettingContract;
import obbetra.filexpertcore.sync.tasks.DeleteLocalTask;
import obbetra.filexpertcore.sync.tasks.DeleteNetTask;
import obbetra.filexpertcore.sync.tasks.DownloadTask;
import obbetra.filexpertcore.sync.tasks.RenameTask;
import obbetra.filexpertcore.sync.tasks.SyncDirectoryTask;
import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;
import obbetra.filexpertcore.sync.tasks.UploadTask;
import obbetra.filexpertcore.sync.view.SyncProgressActivity;
import obbetra.filexpertcore.utils.AppUtils;

/**
 * Background sync service driven by integer commands in start intents. Directory scans run one at
 * a time on scanExecutor, while the per-file transfer tasks share transferExecutor.
 */
public class SyncService extends Service {
    /**
     * Command 1 creates this without starting it and command 4 replaces it with a started
     * observer; command 17 extends it, and command 5 and onDestroy stop it.
     */
    private SyncFileObserver fileWatcher;
    private ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
    /**
     * Also single-threaded, so uploads, downloads, deletes and renames run one at a time in
     * submission order.
     */
    private ExecutorService transferExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created with the instance and only ever replaced by a new Timer, so the cancel calls in
     * command 16 and onDestroy never meet null; command 15 replaces it because a cancelled Timer
     * cannot schedule again.
     */
    private Timer elapsedTimer = new Timer();
    /**
     * Stays null until the first command 12 and is reset to null by command 13.
     */
    private Timer periodTimer;
    /**
     * Holds only the scan submitted by command 1; startSync discards its future, so command 2
     * cannot cancel that scan.
     */
    private Future<Boolean> syncFuture;
    private PowerManager.WakeLock wakeLock;
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private BroadcastReceiver batteryReceiver = new BatteryChangeReceiver(this);
    private PluginApplicationBase pluginAppBase = PluginApplicationBase.getPluginAppBase();
    private TimerTask periodTask;

    /**
     * Package-visible flag that onDestroy clears.
     */
    boolean running = true;
    /**
     * The progress and error notifications share this id, so each replaces the other and
     * cancelNotification removes whichever is shown.
     */
    private int notificationId = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        // The wake lock is held from creation until onDestroy releases it.
        acquireWakeLock();
        scheduleAlarm();
        startMonitor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The alarm intent from scheduleAlarm carries no COMMAND, so it reads -1 and reaches
            // the default branch; it only keeps the service alive.
            int command = intent.getIntExtra(IntentKeys.COMMAND, -1);
            String path = intent.getStringExtra(IntentKeys.LOCAL_FILE_PATH);
            Uri uri = intent.getParcelableExtra(IntentKeys.NET_FILE_URI);
            long version = intent.getLongExtra(IntentKeys.VERSION, SyncClock.defaultVersion());
            int syncMode = intent.getIntExtra(IntentKeys.SYNC_MODE, SyncHistoryContract.CallKeys.AUTO_SYNC);
            // Intents without a SYNC_ID act on sync 1.
            int syncId = intent.getIntExtra(IntentKeys.SYNC_ID, 1);
            SyncProgress currentState =  SyncState.getTask(syncId);
            Log.e("SyncService", "command="+command+" localFilePath="+path+" netFileUri="+uri);

            switch (command) {
                case 1: // start sync
                     // Beyond the existing check, a finished count equal to the queued count means
                     // no per-file task is outstanding. For example, 3 finished of 5 queued
                     // ignores the start.
                     if (canSync(syncId) && currentState != null){
                         if(!currentState.isSyncing() && currentState.getFinishedCount() == currentState.getQueuedCount()){ //如果在同步的话,那么不响应开始任务
                                // Only the first start that has a path creates the observer; later
                                // starts keep it.
                                if (fileWatcher == null && path != null) {
                                     fileWatcher = new SyncFileObserver(path,syncId);
                                 }
                                 if(path != null) {

                                     // The global root path and sync URI are set before the scan,
                                     // because commands 7 to 11 build their map keys relative to
                                     // them.
                                     SyncState.setRootPath(path);
                                     SyncState.setSyncUri(uri);
                                     currentState.setSyncing(true);
                                     currentState.setProgress(2);
                                     currentState.setStartTime(SyncClock.startTime());
                                     SyncDirectoryTask syncDirectoryTask = new SyncDirectoryTask(path, uri, syncMode, syncId);
                                     syncFuture = scanExecutor.submit(syncDirectoryTask);
                                     showSyncNotification(syncId);
                                 }
                         }
                     }
                    break;

                case 2: // stop sync
                    if (syncFuture != null) {
                        // cancel(true) interrupts the scan if it is running, but per-file futures
                        // in the pending map are left alone.
                        syncFuture.cancel(true);
                        currentState.setSyncing(false);
                        cancelNotification();
                    }
                    break;

                case 4: // start watching the local folder
                    // The local folder stored for this syncId wins and becomes the global root;
                    // without one, the current root path is reused and the URI is left unchanged.
                    String localPath = SyncState.getSyncLocalFile(syncId);
                    if(TextUtils.isEmpty(localPath)){
                        localPath = SyncState.getRootPath();
                    }else{
                        SyncState.setRootPath(localPath);
                        SyncState.setSyncUri(SyncState.getSyncNetUri(syncId));
                    }
                    if(!TextUtils.isEmpty(localPath)) {
                        // Any earlier observer is stopped before it is replaced.
                        if (fileWatcher != null) {
                            fileWatcher.stopWatching();
                        }
                        fileWatcher = new SyncFileObserver(localPath,syncId);
                        fileWatcher.startWatching();
                    }
                    break;

                case 5: // stop watching the local folder
                    if (fileWatcher != null) {
                        fileWatcher.stopWatching();
                    }
                    break;

                case 6: // set the sync paths
                    if (path != null && uri != null) {
                        SyncState.setRootPath(path);
                        SyncState.setSyncUri(uri);
                    }
                    break;

                case 7:
                    if (path != null && uri != null) {
                        // Key is the path relative to the root; for example, root "/sdcard/Sync"
                        // and path "/sdcard/Sync/a/b.txt" give "/a/b.txt".
                        String key = path.replace(SyncState.getRootPath(), "");
                        ArrayMap<String, Future<Boolean>> futures = SyncState.getPendingFutures();
                        if (futures.containsKey(key)) {
                            Future<Boolean> pendingFuture = futures.get(key);
                            // cancel(true) stops a task still queued on the single-thread executor
                            // from ever running and interrupts one in progress, so only the newest
                            // operation on a file stays tracked.
                            pendingFuture.cancel(true);
                            futures.remove(key);
                        }
                        UploadTask uploadTask = new UploadTask(path, uri, version, syncMode, syncId);
                        Future<Boolean> future = transferExecutor.submit(uploadTask);
                        futures.put(key, future);
                    }
                    break;

                case 8:

                    if (path != null && uri != null) {
                        // Same keying and replacement as the upload case, so a download supersedes
                        // a pending upload of the same file.
                        String key = path.replace(SyncState.getRootPath(), "");
                        ArrayMap<String, Future<Boolean>> futures = SyncState.getPendingFutures();
                        if (futures.containsKey(key)) {
                            Future<Boolean> pendingFuture = futures.get(key);
                            pendingFuture.cancel(true);
                            futures.remove(key);
                        }
                        DownloadTask downloadTask = new DownloadTask(path, uri, version, syncMode, syncId);
                        Future<Boolean> future = transferExecutor.submit(downloadTask);
                        futures.put(key, future);
                    }

                    break;

                case 9:
                    if (uri != null) {

                        String key = uri.toString().replace(SyncState.getSyncUri().toString(), "");
                        ArrayMap<String, Future<Boolean>> futures = SyncState.getPendingFutures();
                        if (futures.containsKey(key)) {
                            Future<Boolean> pendingFuture = futures.get(key);
                            pendingFuture.cancel(true);
                            futures.remove(key);
                        }
                        DeleteNetTask deleteNetTask = new DeleteNetTask(uri, version, syncMode, syncId);
                        Future<Boolean> future = transferExecutor.submit(deleteNetTask);
                        futures.put(key, future);
                    }
                    break;

                case 10:

                    if (path != null) {
                        // Local deletes use the path-relative key, so they supersede a pending
                        // upload or download of the file.
                        String key = path.replace(SyncState.getRootPath(), "");
                        ArrayMap<String, Future<Boolean>> futures = SyncState.getPendingFutures();
                        if (futures.containsKey(key)) {
                            Future<Boolean> pendingFuture = futures.get(key);
                            pendingFuture.cancel(true);
                            futures.remove(key);
                        }
                        DeleteLocalTask deleteLocalTask = new DeleteLocalTask(path, version, syncMode, syncId);
                        Future<Boolean> future = transferExecutor.submit(deleteLocalTask);
                        futures.put(key, future);
                    }
                    break;

                case 11: // rename

                    Uri oldUri = intent.getParcelableExtra(IntentKeys.OLD_URI);
                    Uri newUri = intent.getParcelableExtra(IntentKeys.NEW_URI);
                    if (oldUri != null && newUri != null) {
                        // Keyed by the old URI, so a rename supersedes pending work on the file
                        // under its old name.
                        String key = oldUri.toString().replace(SyncState.getSyncUri().toString(), "");
                        ArrayMap<String, Future<Boolean>> futures = SyncState.getPendingFutures();
                        if (futures.containsKey(key)) {
                            Future<Boolean> pendingFuture = futures.get(key);
                            pendingFuture.cancel(true);
                            futures.remove(key);
                        }
                        RenameTask renameTask = new RenameTask(oldUri, newUri, version, syncMode, syncId);
                        Future<Boolean> future = transferExecutor.submit(renameTask);
                        futures.put(key, future);
                    }
                    break;

                case 12: // set periodic sync

                    // Like command 4, the stored local folder and URI for this syncId become the
                    // globals when present.
                    String syncLocalFile = SyncState.getSyncLocalFile(syncId);
                    if(!TextUtils.isEmpty(syncLocalFile))
                    {
                        SyncState.setRootPath(syncLocalFile);
                        SyncState.setSyncUri(SyncState.getSyncNetUri(syncId));
                    }

                    // Without an extra, the period is one hour.
                    long period = intent.getLongExtra(IntentKeys.SYNC_PERIOD,AlarmManager.INTERVAL_HOUR);
                    // The timer is rescheduled only when the period changes, so repeating the
                    // same value keeps the existing schedule.
                    if (SyncState.getSyncPeriod() != period) {
                        SyncState.setSyncPeriod(period);
                        if (periodTask != null) {
                            periodTask.cancel();
                        }
                        // A fresh TimerTask is needed because a cancelled TimerTask cannot be
                        // scheduled again.
                        periodTask = new ScheduledSyncTask(this, currentState,syncId);
                        if (periodTimer == null) {
                            periodTimer = new Timer();
                        }
                        // The period is both the first delay and the repeat interval; with the
                        // one-hour default, the first scheduled sync runs an hour from now.
                        periodTimer.schedule(periodTask, period, period);
                    }
                    break;

                case 13: // unset periodic sync
                    if (periodTimer != null) {
                        periodTimer.cancel();
                        // a cancelled Timer cannot schedule again
                        periodTimer = null;
                    }
                    // The stored period is cleared, so a later command 12 schedules again.
                    SyncState.setSyncPeriod(0);
                    break;
                case 14: // set the period of timed sync
                    // Only the stored period changes here and no timer is touched. A following
                    // command 12 with the same value then finds no change and schedules nothing.
                    long time = intent.getLongExtra(IntentKeys.SYNC_PERIOD, AlarmManager.INTERVAL_HOUR);
                    SyncState.setSyncPeriod(time);
                    break;
                case 15: // start the elapsed time timer
                    ElapsedTimeTask elapsedTimeTask = new ElapsedTimeTask(this, currentState);
                    // The previous Timer is cancelled first, so starting twice leaves one ticking.
                    elapsedTimer.cancel();
                    elapsedTimer = new Timer();
                    // Ticks once a second, with the first tick after one second.
                    elapsedTimer.schedule(elapsedTimeTask, 1000L, 1000L);
                    break;
                case 16: // stop the elapsed time timer
                    if (elapsedTimer != null) {
                        elapsedTimer.cancel();
                        Log.e("STOP_TIME_TIMER", "getSyncTime" + currentState.getElapsedSeconds());
                        // Progress is forced to 100, and the state is reset only when SyncState
                        // reports that nothing is running.
                        currentState.setProgress(100);
                        if (!SyncState.isRunning())
                            currentState.reset();
                        cancelNotification();
                    }
                    break;
                case 17: // add a watched path
                    if (fileWatcher != null && path != null) {
                        // Adds a path to the existing observer; without an observer the path is
                        // dropped.
                        fileWatcher.addWatch(path);
                    }
                    break;
                case 18: // show the error notification
                    showErrorNotification(syncId);
                    break;
                default:
                    break;
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its command runs again.
        return START_REDELIVER_INTENT;

    }

    /**
     * Starts a scan for syncId from its stored local folder and URI without the canSync check that
     * command 1 applies. It broadcasts ACTION_SYNC_RUNNING first when SyncState already reports
     * running. The state's counters and start time are updated even when no local folder is
     * stored, in which case no scan is submitted.
     */
    final void startSync(int syncId) {
        String syncLocalFile = SyncState.getSyncLocalFile(syncId);
        Uri syncNetUri = SyncState.getSyncNetUri(syncId);
        SyncProgress syncTaskState = SyncState.getTaskMap().get(syncId);
        syncTaskState.prepare();
        syncTaskState.setProgress(2);
        syncTaskState.setStartTime(SyncClock.startTime());
        if (syncLocalFile != null) {
            if (SyncState.isRunning()) {
                Intent intent = new Intent();
                intent.setAction(IntentKeys.ACTION_SYNC_RUNNING);
                sendBroadcast(intent);
            }
            SyncDirectoryTask syncDirectoryTask = new SyncDirectoryTask(syncLocalFile, syncNetUri, SyncHistoryContract.CallKeys.AUTO_SYNC, syncId);
            scanExecutor.submit(syncDirectoryTask);
            showSyncNotification(syncId);
        }
    }

    /**
     * All three checks must pass. The directory setting must be exactly 1. ONLY_WIFI requires
     * Wi-Fi, WIFI_OR_MOBILE requires any connection, and any other network setting allows sync.
     */
    private boolean canSync(int syncId) {
        boolean networkAllowed = true, batteryAllowed = true;
        int syncDir = SyncState.getSyncDirSetting(syncId);
        boolean dirEnabled = syncDir == 1;
        int network = SyncState.getSyncNetworkSetting(syncId);
        if (network == SyncSettingContract.CallKeys.ONLY_WIFI) {
            networkAllowed = AppUtils.isWifiConnected(pluginAppBase);
        } else if (network == SyncSettingContract.CallKeys.WIFI_OR_MOBILE) {
            networkAllowed = AppUtils.isNetworkConnected(pluginAppBase);
        }

        // The battery check applies only once getBatteryPercent is nonzero. It needs a mapped
        // threshold that is at or below that percent, so an unmapped setting blocks sync.
        if (SyncState.getBatteryPercent() != 0) {
            int setting = SyncState.getSyncPowerSetting(syncId);
            Integer percent = SyncState.getPercentMap().get(setting);

            // For example, a setting mapped to 30 allows sync at 45 percent but blocks it at 25.
            if (percent != null && percent <= SyncState.getBatteryPercent()) {

                batteryAllowed = true;
            } else
                batteryAllowed = false;
        }

        return networkAllowed && batteryAllowed && dirEnabled;
    }


    /**
     * Nothing is shown when the notify setting is 0.
     */
    private void showSyncNotification(int syncId) {
        int notifyCode = SyncState.getSyncNotifySetting(syncId);
        if (notifyCode != 0) {
            Intent intent = new Intent(this, SyncProgressActivity.class);
            intent.putExtra(IntentKeys.SYNC_ID, syncId);
            // Request code 0 is shared with the error notification, and FLAG_UPDATE_CURRENT
            // rewrites the extras, so tapping either notification opens the most recent syncId.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(DrawableIds.img_sync)
                    .setContentTitle(getString(StringRes.sync_ing))
                    .setContentText(getString(StringRes.sync_ing_dropbox))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setOngoing(true).setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            // Assigning flags replaces everything the builder set, including auto-cancel, so only
            // FLAG_ONGOING_EVENT remains.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(notificationId,notification);
        }
    }

    /**
     * Uses the same id as the progress notification, so an error replaces the progress display
     * when the error-notify setting is nonzero.
     */
    private void showErrorNotification(int syncId) {
        int code = SyncState.getSyncErrorNotifySetting(syncId);
        if (code != 0) {
            Intent intent = new Intent(this, SyncProgressActivity.class);
            intent.putExtra(IntentKeys.SYNC_ID, syncId);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(DrawableIds.img_sync)
                    .setContentTitle(getString(StringRes.sync_ing))
                    .setContentText(getString(StringRes.sync_notice_error))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            // The builder is shared and keeps setOngoing(true) from an earlier progress
            // notification, but this direct assignment leaves only FLAG_AUTO_CANCEL.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId,notification);
        }
    }

    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    private void acquireWakeLock() {
        // The null check stops a second acquire on a lock that is already held.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SyncService");
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Nulling the field lets a later acquireWakeLock create a new lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void scheduleAlarm() {
        Intent intent = new Intent(this, SyncService.class);
        // A fixed request code with FLAG_UPDATE_CURRENT gives every onCreate the same
        // PendingIntent, so AlarmManager replaces the alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this,3000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // restart the service every five minutes
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                300000L,
                300000L, pendingIntent);
    }

    private void startMonitor() {
        // Each onCreate starts a new monitor thread and passes it this instance.
        Runnable monitorRunnable = new SyncMonitorThread(this);
        new Thread(monitorRunnable).start();
    }

    /**
     * Asks to start watching again and re-arms timed sync with the stored period, so watching and
     * the scheduled sync outlive this instance.
     */
    private void rearmWatchingAndTimedSync() {
        SyncServiceStarter.startWatching(1);
        SyncServiceStarter.startTimedSync(SyncState.getSyncPeriod());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, before any resource is released.
        running = false;
        if (scanExecutor != null) {
            // shutdown lets already queued scans and transfers finish but rejects new submissions.
            scanExecutor.shutdown();
        }
        if (transferExecutor != null) {
            transferExecutor.shutdown();
        }
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
        }
        cancelNotification();
        // Balances the registration made in onCreate.
        unregisterReceiver(batteryReceiver);
        releaseWakeLock();
        // This must run before the stored period is cleared below, or the re-arm would carry 0.
        rearmWatchingAndTimedSync();
        elapsedTimer.cancel();
        if (periodTimer != null) {
            periodTimer.cancel();
            // The re-arm just sent carries the period; cleared here, the next instance schedules it.
            SyncState.setSyncPeriod(0);
        }
        Log.e("SyncService", "onDestroy");
    }
}
