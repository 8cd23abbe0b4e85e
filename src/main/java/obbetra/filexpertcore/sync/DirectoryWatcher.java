package obbetra.filexpertcore.sync;

import android.os.FileObserver;

/**
 * Watches one directory for SyncFileObserver and hands each event on with the full path. Equal by
 * path, so a new watcher for the same path finds the old one in the observer's list.
 */
class DirectoryWatcher extends FileObserver {
    private final SyncFileObserver observer;
    private final String path;

    DirectoryWatcher(SyncFileObserver observer, String path) {
        this(observer, path, SyncFileObserver.defaultFlags);
    }

    DirectoryWatcher(SyncFileObserver observer, String path, int mask) {
        super(path, mask);
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String name) {
        // A null name means the event is on the directory itself. For example, "/sdcard/a" with
        // "b.txt" gives "/sdcard/a/b.txt".
        observer.onEvent(event, name == null ? path : path + "/" + name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DirectoryWatcher && path.equals(((DirectoryWatcher) o).path);
    }

    @Override
    public int hashCode() {
        // Hashed by path to match equals, so hash sets and maps hold one watcher per path.
        return path.hashCode();
    }
}
