/*
 * Holds the schema of FileExpert.db at version 16 and its upgrade path. The create list covers
 * file-style tables (root files, favorites, recycle bin, apps, apks, labels, file analysis) plus
 * cloud, download, settings, statistics and navigation tables. onUpgrade first migrates installs
 * at version 10 or below through DatabaseUpgrader. It then runs the create statements added in
 * versions 15 and 16, falling through from 15 to 16.
 */
package obbetra.filexpertcore.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.database.BaseFileExpertDbHelper;

public final class FileExpertDbHelper extends BaseFileExpertDbHelper {

    /**
     * 版本是16
     */
    public FileExpertDbHelper(Context context) {
        // When a stored database has a lower version, SQLiteOpenHelper calls onUpgrade with that
        // version. A new install goes through onCreate only.
        super(context, "FileExpert.db", 16);
    }

    /**
     * 数据库表的创建
     */
    @Override
    protected List<String> initCreateTableSql() {
        List<String> dbSql = new ArrayList<String>();

        dbSql.add("create table if not exists search_history(_id integer primary key,title TEXT)");
        // root_file, favorite, recycle and label_file start with exactly the column list of
        // AbstractDbHelper.COMMON_CREATE_TABLE_FIELD, written out inline. root_file, recycle and
        // label_file add their own columns after it.
        dbSql.add("create table if not exists root_file(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,permission TEXT)");
        dbSql.add("create table if not exists favorite(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT)");
        dbSql.add("create table if not exists recycle(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,deleteTime integer,oldPath varchar,newTitle varchar)");

        // apps, apks and file_analysis use the same leading columns but with _data UNIQUE, and
        // apps also makes source_path UNIQUE. Inserting a second row for one path fails, while
        // replace swaps the row.
        dbSql.add("create table if not exists apps(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT UNIQUE,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,version_code integer,version_name varchar,source_path varchar UNIQUE,is_system_app varchar)");
        dbSql.add("create table if not exists apks(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT UNIQUE,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,version_code integer,installed_version_code integer,is_install varchar,packagename varchar,version_name varchar,displayname varchar)");

        // UNIQUE on keyName keeps one row per key.
        dbSql.add("create table if not exists setting(_id_id integer primary key,keyName varchar UNIQUE,valueName varchar)");
        dbSql.add("create table if not exists music_play(_id integer primary key,_data TEXT,title TEXT COLLATE NOCASE,mime_type TEXT,_size INTEGER,date_modified INTEGER,_display_name TEXT,duration INTEGER,artist TEXT,album TEXT )");

        // gcloud_file stores date_modified as TEXT and places accountId before suffix, so it does
        // not share the common file column layout.
        dbSql.add("create table if not exists gcloud_file(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified TEXT,is_file INTEGER,parent INTEGER,accountId TEXT,suffix TEXT,folder TEXT,fileId TEXT,url TEXT,thumbUrl TEXT,versionName TEXT,versionCode TEXT,package TEXT,dataSize INTEGER,dataUrl TEXT)");
        dbSql.add("create table if not exists gcloud_account(_id integer primary key,account TEXT,fe_account TEXT,token TEXT)");

        dbSql.add("create table if not exists label_file(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,labelId INTEGER)");
        dbSql.add("create table if not exists label(_id integer primary key,labelType TEXT,labelColor INTEGER,date_modified LONG)");

        dbSql.add("create table if not exists navigation(_id integer primary key,contentid INTEGER,contenttype INTEGER,_count TEXT)");
        dbSql.add("create table if not exists wifi_device(_id integer primary key,_data TEXT UNIQUE,mime_type TEXT)");

        // task_download declares _id as TEXT without a primary key. Rows get only SQLite's hidden
        // rowid, and duplicate ids are allowed.
        dbSql.add("create table if not exists task_download(_id TEXT,fileUrl TEXT,title TEXT COLLATE NOCASE,tempPath TEXT,_data TEXT,_size INTEGER,finishedSize INTEGER,date_modified INTEGER,curStatus INTEGER,isFinished INTEGER,fileMd5 TEXT,threadNum INTEGER)");
        dbSql.add("create table if not exists thread_download(id INTEGER,taskId INTEGER,startTag INTEGER,endTag INTEGER,finishedSize INTEGER)");

        dbSql.add("create table if not exists statistics(_id INTEGER PRIMARY KEY,keyName CHAR,value CHAR,time CHAR,flag CHAR)");
        dbSql.add("create table if not exists splash(_id INTEGER PRIMARY KEY,download_path TEXT,start_time TEXT,end_time TEXT,save_path TEXT)");

        dbSql.add("create table if not exists file_analysis(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT UNIQUE,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,children_size INTEGER)");

        dbSql.add("create table if not exists recommend(_id integer primary key,type TEXT UNIQUE,title TEXT,image TEXT,des TEXT,url TEXT,sn INTEGER)");
        dbSql.add("create table if not exists main_customer(_id INTEGER PRIMARY KEY,tagId INTEGER UNIQUE,pkgName TEXT,activityName TEXT,type INTEGER)");

        // Composite primary key: at most one row per keyName, accountId and providerId
        // combination.
        dbSql.add("create table if not exists sync_setting(keyName TEXT,value TEXT,accountId INTEGER,providerId INTEGER, PRIMARY KEY (keyName, accountId, providerId))");
        return dbSql;
    }

    /**
     * 数据库表的删除
     */
    @Override
    protected List<String> initDropTableSql() {
        List<String> dbSql = new ArrayList<String>();

        dbSql.add("drop table if exists root_file");
        dbSql.add("drop table if exists search_history");

        dbSql.add("drop table if exists favorite");
        dbSql.add("drop table if exists recycle");

        dbSql.add("drop table if exists apps");
        dbSql.add("drop table if exists apks");

        dbSql.add("drop table if exists setting");

        dbSql.add("drop tablemusic_play");

        dbSql.add("drop table if exists gcloud_account");
        dbSql.add("drop table if exists gcloud_file");

        dbSql.add("drop table if exists label");
        dbSql.add("drop table if exists label_file");
        dbSql.add("drop table if exists navigation");
        dbSql.add("drop table if exists wifi_device");
        dbSql.add("drop table if exists task_download");
        dbSql.add("drop table if exists thread_download");

        dbSql.add("drop table if exists statistics");

        dbSql.add("drop table if exists splash");
        dbSql.add("drop table if exists file_analysis");
        dbSql.add("drop table if exists recommend");

        dbSql.add("drop table if exists sync_setting");
        return dbSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * 数据库迁移
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the migration block checks the direction. The switch below runs on every call to
        // onUpgrade.
        if (newVersion > oldVersion) {
            /** 版本10及以下：删除旧表，并把书签、标签和标签文件迁移到新表结构 */
            if (oldVersion <= 10) {
                // Legacy tables are dropped first, and bookmark, tag and tag_file are not in that
                // list, so the migrations still find them. Each migrateTable commits or rolls back
                // on its own, so a failed label migration leaves the bookmark migration in place.
                DatabaseUpgrader upgrader = new DatabaseUpgrader(this);
                upgrader.dropLegacyTables(db);
                // bookmark.path becomes favorite._data, then each favorite row is refreshed from
                // disk.
                upgrader.migrateTable(db, upgrader.bookmarkTable, "favorite", "path", "_data", upgrader.bookmarkMode);
                // tag.name becomes label.labelType, then the built-in names are renamed and given
                // colors.
                upgrader.migrateTable(db, upgrader.labelTable, "label", "name", "labelType", upgrader.labelMode);
                // tag_file.path and tag_id become label_file._data and labelId.
                upgrader.migrateTable(db, upgrader.labelFileTable, "label_file", "path", "_data", upgrader.labelFileMode);
            }
        }

        // An install older than 15 starts at case 15 and falls through to 16, so one that skips a
        // version, for example 14 to 16, runs the version 15 statements too.
        switch (oldVersion < 15 ? 15 : newVersion) {
            case 15:
                // These are the same statements as in the create list. if not exists makes them
                // no-ops when the tables already exist, e.g. after migrateTable's create pass.
                db.execSQL("create table if not exists file_analysis(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT UNIQUE,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,children_size INTEGER)");
                db.execSQL("create table if not exists recommend(_id integer primary key,type TEXT UNIQUE,title TEXT,image TEXT,des TEXT,url TEXT,sn INTEGER)");
                db.execSQL("create table if not exists main_customer(_id INTEGER PRIMARY KEY,tagId INTEGER UNIQUE,pkgName TEXT,activityName TEXT,type INTEGER)");
            // Entered directly when oldVersion is 15 or more and newVersion is 16. An upgrade from
            // 15 to 16, for example, creates only sync_setting.
            case 16:
                db.execSQL("create table if not exists sync_setting(keyName TEXT,value TEXT,accountId INTEGER,providerId INTEGER, PRIMARY KEY (keyName, accountId, providerId))");
                break;
            // With oldVersion 15 or more and a newVersion other than 15 or 16, nothing is created.
            default:
                break;
        }
    }
}
