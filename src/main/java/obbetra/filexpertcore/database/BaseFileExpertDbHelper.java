/*
 * An abstract helper that only passes the database name and version on to AbstractDbHelper.
 */
package obbetra.filexpertcore.database;

import android.content.Context;

/**
 * 以数据库名和版本创建的数据库帮助类基类
 */
public abstract class BaseFileExpertDbHelper extends AbstractDbHelper {

    protected BaseFileExpertDbHelper(Context context, String dbName, int version) {
        super(context, dbName, version);
    }
}
