/*
 * Schema of the local file database at version 1, with two tables that both use the common file
 * columns: local_file and search. search marks _data UNIQUE, so each path is stored there once.
 */
package obbetra.filexpertcore.database.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.database.VersionedDbHelper;

public class LocalFileDbHelper extends VersionedDbHelper {

    public LocalFileDbHelper(Context context) {
        super(context, 1);
    }

    @Override
    protected List<String> initCreateTableSql() {
        List<String> dbSql = new ArrayList<String>();
        // local_file allows several rows with the same _data.
        dbSql.add("create table if not exists local_file(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT)");
        dbSql.add("create table if not exists search(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT UNIQUE,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT)");
        return dbSql;
    }

    @Override
    protected List<String> initDropTableSql() {
        List<String> dbSql = new ArrayList<String>();
        // Without if exists, each drop throws when its table is missing.
        dbSql.add("drop table local_file");
        dbSql.add("drop table search");
        return dbSql;
    }
}
