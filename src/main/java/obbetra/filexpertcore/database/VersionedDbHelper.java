/*
 * Subclasses all share the one database file DB_NAME and differ only in the version they pass up.
 */
package obbetra.filexpertcore.database;

import android.content.Context;

/**
 * 本地文件数据库的基类：数据库名固定，子类只给出版本号
 */
public abstract class VersionedDbHelper extends AbstractDbHelper {
    public static final String DB_NAME = "LocalFile.db";

    protected VersionedDbHelper(Context context, int version) {
        super(context, DB_NAME, version);
    }
}
