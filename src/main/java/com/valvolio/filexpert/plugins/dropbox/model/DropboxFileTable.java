package com.valvolio.filexpert.plugins.dropbox.model;

import android.content.Context;
import android.database.Cursor;

import obbetra.filexpertcore.database.CachedDatabaseTable;

/**
 * The listing cache of DropboxContentProvider: one row per file or folder of an account
 * (_data = its Dropbox path, parent = the _id of its folder's row).
 */
public class DropboxFileTable extends CachedDatabaseTable {

    public DropboxFileTable(Context context) {
        super(context, true);
        // title uses NOCASE collation, so name sorting and equality ignore ASCII case; _data has
        // none, so path lookups are case-sensitive.
        db.execSQL("create table if not exists dropbox_file(_id integer primary key,_count INTEGER,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,suffix TEXT,accountId INTEGER)");
    }

    @Override
    protected String getTableName() {
        return "dropbox_file";
    }

    public Cursor queryFileInfo(int accountId, String path) {
        // Matches only the entry at exactly this path in this account; rows under it are not
        // included.
        return query(null, "accountId = ? and _data = ?", new String[]{String.valueOf(accountId), path}, null);
    }
}
