/*
 * Base SQLiteOpenHelper whose schema comes from statement lists that subclasses return. onCreate
 * runs the create list from its last entry back to its first. A downgrade is routed to onUpgrade,
 * which does nothing unless a subclass overrides it.
 */
package obbetra.filexpertcore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 数据库抽象类
 */
abstract class AbstractDbHelper extends SQLiteOpenHelper {
    /**
     * 文件类数据表共用的字段定义
     */
    public static final String COMMON_CREATE_TABLE_FIELD = "_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT";

    public Context mContext;
    /**
     * 数据库的名字
     */
    protected String mDbName;

    protected AbstractDbHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        mDbName = dbName;
        mContext = context;
    }

    /**
     * 子类实现该方法，返回所有需要创建的表的sql语句列表
     */
    protected abstract List<String> initCreateTableSql();

    /**
     * 子类实现该方法，返回所有需要删除的表的sql语句列表
     */
    protected abstract List<String> initDropTableSql();

    /**
     * 创建数据库，按倒序执行所有建表语句。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        List<String> createSql = initCreateTableSql();
        // A null or empty list leaves the new database without tables.
        if (createSql != null && createSql.size() > 0) {
            // The order is reversed, so the last statement in the list runs first: a list [A, B]
            // executes B, then A.
            for (int i = createSql.size() - 1; i >= 0; i--) {
                db.execSQL(createSql.get(i));
            }
        }
    }

    /**
     * 数据库版本降级时按升级处理
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws. Here a downgrade reaches onUpgrade with
        // oldVersion greater than newVersion, so an override must check the direction.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 默认升级不做任何处理，由子类覆盖
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 根据drop语句来删除整个数据库所有的表。
     */
    private void dropAllTable(SQLiteDatabase db) {
        List<String> dropSql = initDropTableSql();
        if (dropSql != null && dropSql.size() > 0) {
            for (int i = dropSql.size() - 1; i >= 0; i--) {
                db.execSQL(dropSql.get(i));
            }
        }
    }

}
