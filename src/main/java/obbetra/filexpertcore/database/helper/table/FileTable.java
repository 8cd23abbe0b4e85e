/*
 * A lazily created, process-wide instance of the search table, opened with main set to false;
 * getInstance and release lock the class, so callers share one instance.
 */
package obbetra.filexpertcore.database.helper.table;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.database.CachedDatabaseTable;

/**
 * 搜索索引表（LocalFileDbHelper 的 search 表），SQLEngine 共用一个实例
 */
public class FileTable extends CachedDatabaseTable {
    private static FileTable sInstance;

    private FileTable() {
        super(FeApplicationBase.getApplication(), false);
    }

    public static synchronized FileTable getInstance() {
        if (sInstance == null) {
            sInstance = new FileTable();
        }
        return sInstance;
    }

    /**
     * 放开共用实例；连接由 CachedDatabaseTable 共享，不在这里关闭
     */
    public static synchronized void release() {
        // The next getInstance builds a fresh table, while references already handed out keep
        // working.
        sInstance = null;
    }

    @Override
    protected String getTableName() {
        return "search";
    }
}
