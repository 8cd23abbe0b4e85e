/*
 * Watches a local folder tree for one sync account and turns file system events into sync service
 * requests. startWatching walks the tree and gives every directory its own DirectoryWatcher, each
 * built with this observer; stopWatching stops and drops them all. onEvent asks for a full sync
 * while the account's first sync is not complete. After that it maps each event to an upload,
 * rename, local removal or delayed task, skipping paths that SyncState reports as syncing.
 * Directory creates and moves add or remove watchers for the affected subtree as the events
 * arrive.
 */
package obbetra.filexpertcore.sync;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;
import obbetra.filexpertcore.sync.tasks.SyncServiceStarter;

public class SyncFileObserver extends FileObserver {

	
	/**
	 * Root of the watched tree; startWatching begins its walk here.
	 */
	private String watchPath;
	private int watchMask;
	/**
	 * Null until startWatching or addWatch creates it, and set back to null by stopWatching;
	 * startWatching does nothing while it is non-null, so a second call without a stop adds no
	 * watchers.
	 */
	private List<DirectoryWatcher> watchers;
	int accountId;

	/**
	 * Source of the last MOVED_FROM, kept until a MOVED_TO pairs it into a rename and then reset
	 * to the empty string; a move that is never paired leaves it set.
	 */
	private String movedFromPath;
	/**
	 * Created on the first CLOSE_WRITE that passes the syncing check and reused for every later
	 * delayed task.
	 */
	private Timer delayTimer;

	/**
	 * Mask of closes after writing, moves in and out, creates, deletes, and deletion or move of
	 * the watched directory itself.
	 */
	public static int defaultFlags = FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE
			| FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;

	public SyncFileObserver(String path, int accountId) {
		// Without a mask, every event type is reported.
		this(path, ALL_EVENTS, accountId);
	}

	public SyncFileObserver(String path, int mask, int accountId) {
		super(path, mask);

		this.watchPath = path;
		this.watchMask = mask;
		this.accountId = accountId;
	}

	public void addWatch(String path) {

		// Adds and starts one watcher at once, creating the list if needed; unlike the tree walks,
		// this watcher is built without watchMask.
		DirectoryWatcher watcher = new DirectoryWatcher(this, path);
		if (watchers == null) {
			watchers = new ArrayList<DirectoryWatcher>();
		}
		watchers.add(watcher);

		watcher.startWatching();
	}

	@Override
	public void startWatching() {

		if (watchers == null) {
			watchers = new ArrayList<DirectoryWatcher>();
			// Walks the tree depth first with an explicit stack: for a root with subdirectories a
			// and b, the root is recorded, a and b are pushed, and b is popped before a. Watchers
			// are only collected during the walk and are all started after it.
			Stack<String> pathStack = new Stack<String>();
			pathStack.push(watchPath);
			while (!pathStack.isEmpty()) {
				String path = pathStack.pop();

				watchers.add(new DirectoryWatcher(this, path, watchMask));
				File[] files = new File(path).listFiles();

				if (files != null) {
					for (File file : files) {

						if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {
							Log.e("SyncFileObserver", file.getPath());
							pathStack.push(file.getPath());
						}

					}
				}
			}

			for (int i = 0; i < watchers.size(); i++) {
				watchers.get(i).startWatching();
			}

		}

	}

	@Override
	public void stopWatching() {
		if (watchers != null) {

			for (int i = 0; i < watchers.size(); i++) {
				watchers.get(i).stopWatching();
			}
			// Clearing and nulling the list lets the next startWatching rebuild the tree from
			// disk.
			watchers.clear();
			watchers = null;
		}

	}

	@Override
	public void onEvent(int event, String path) {
		// Until the first full sync completes, every event of any kind triggers a full sync of
		// the configured local folder instead of per-file handling.
		if (SyncState.getSyncFirstCompleteSetting(accountId) == 0) {

			SyncServiceStarter.startSync(SyncState.getSyncLocalFile(accountId), SyncState.getSyncNetUri(accountId), SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);

		} else {
			switch (event) {
			case FileObserver.ACCESS:
				Log.i("SyncFileObserver", "ACCESS: " + path);
				break;
			case FileObserver.MODIFY:
				Log.e("SyncFileObserver", "MODIFY: " + path);
				break;
			case FileObserver.ATTRIB:
				Log.e("SyncFileObserver", "ATTRIB: " + path);
				break;
			case FileObserver.CLOSE_WRITE:
				Log.e("SyncFileObserver", "CLOSE_WRITE: " + path);

				// The path is marked syncing at once, so later CLOSE_WRITE events for it are
				// ignored until the flag is cleared; the work itself runs 300 ms later in a
				// DelayedEventTask.
				if (!SyncState.isSyncing(path)) {
					SyncState.updateSyncing(path, 1);
					DelayedEventTask task = new DelayedEventTask(this, path);
					if (delayTimer == null) {
						delayTimer = new Timer();
					}
					delayTimer.schedule(task, 300);
				}
				break;
			case FileObserver.CLOSE_NOWRITE:
				Log.i("SyncFileObserver", "CLOSE_NOWRITE: " + path);
				break;
			case FileObserver.OPEN:
				Log.i("SyncFileObserver", "OPEN: " + path);

				break;
			case FileObserver.MOVED_FROM:
				Log.e("SyncFileObserver", "MOVED_FROM: " + path);
				movedFromPath = path;
				break;
			case FileObserver.MOVED_TO:
				Log.e("SyncFileObserver", "MOVED_TO: " + path);
				// A file move becomes one rename only when a MOVED_FROM came before it; the saved
				// source is then cleared so it is not reused.
				if (!SyncState.isSyncing(path) && !TextUtils.isEmpty(movedFromPath)) {
					SyncServiceStarter.startRename(movedFromPath, path, SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);
					movedFromPath = "";
				}
				break;
			case FileObserver.CREATE:
				Log.e("SyncFileObserver", "CREATE: " + path);

				break;
			case FileObserver.DELETE:
				Log.e("SyncFileObserver", "DELETE: " + path);
				if (!SyncState.isSyncing(path)) {
					SyncServiceStarter.startRemoveLocal(path, SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);
				}
				break;
			case FileObserver.DELETE_SELF:
				Log.e("SyncFileObserver", "DELETE_SELF: " + path);
				if (!SyncState.isSyncing(path)) {
					SyncServiceStarter.startRemoveLocal(path, SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);
					// Only the watcher registered for this exact path is removed.
					stopWatchingTree(path);

				}
				break;
			case FileObserver.MOVE_SELF:
				Log.e("SyncFileObserver", "MOVE_SELF: " + path);
				break;
			// 0x40000000 is the inotify flag marking events on directories
			case 0x40000000 | FileObserver.CREATE:
				Log.e("SyncFileObserver", "MAKE_DIR: " + path);
				if (!SyncState.isSyncing(path)) {
					SyncServiceStarter.startUploadPath(path, SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);
					// The new directory and every subdirectory already inside it get watchers,
					// because a FileObserver does not report events from nested directories.
					startWatchingTree(path);
				}
				break;
			case 0x40000000 | FileObserver.MOVED_FROM:
				Log.e("SyncFileObserver", "OLD_DIR: " + path);
				movedFromPath = path;
				// Watching stops at the old location; the matching NEW_DIR event starts it again
				// at the new one.
				stopWatchingTree(path);
				break;
			case 0x40000000 | FileObserver.MOVED_TO:
				Log.e("SyncFileObserver", "NEW_DIR: " + path);
				// Unlike the file case, no syncing check is made before the rename.
				if (!TextUtils.isEmpty(movedFromPath)) {
					SyncServiceStarter.startRename(movedFromPath, path, SyncHistoryContract.CallKeys.AUTO_SYNC, accountId);
					movedFromPath = "";
					startWatchingTree(path);
				}
				break;
			default:

				Log.i("SyncFileObserver", "DEFAULT(" + event + " : " + path);
				break;
			}
		}

	}

	private void startWatchingTree(String path) {

		// Nothing happens if GFile does not report a directory; unlike startWatching, each watcher
		// is started as soon as it is made.
		if (GFile.getCachedFile(path, PluginApplicationBase.getPluginAppBase()).isDirectory()) {
			Stack<String> pathStack = new Stack<String>();
			pathStack.push(path);
			while (!pathStack.isEmpty()) {
				String dirPath = pathStack.pop();

				DirectoryWatcher watcher = new DirectoryWatcher(this, dirPath, watchMask);
				watcher.startWatching();
				watchers.add(watcher);

				File[] files = GFile.getCachedFile(dirPath, PluginApplicationBase.getPluginAppBase()).listFiles();

				if (files != null) {
					for (File file : files) {

						if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {
							pathStack.push(file.getPath());
						}

					}
				}
			}
		}
	}

	private void stopWatchingTree(String path) {
		// The directory is deleted or moved away by now, so the list, not the disk, says whether it
		// is watched.
		int index = watchers == null ? -1 : watchers.indexOf(new DirectoryWatcher(this, path, watchMask));
		if (index >= 0) {

			// DirectoryWatcher is equal by path, so this is the running watcher of the path; it is
			// stopped and dropped. Subdirectory watchers are not touched.
			DirectoryWatcher watcher = watchers.get(index);
			watcher.stopWatching();

			watchers.remove(watcher);

		}

	}

}
