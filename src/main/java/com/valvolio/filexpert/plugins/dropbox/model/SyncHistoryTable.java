package com.valvolio.filexpert.plugins.dropbox.model;

import android.content.Context;

import obbetra.filexpertcore.database.CachedDatabaseTable;

/** One row per sync run (historyFlag, its time stamp) and account: total size and file count. */
public class SyncHistoryTable extends CachedDatabaseTable {
    public SyncHistoryTable(Context context, boolean main) {
        super(context, main);
        // A run's historyFlag has at most one row per account; different accounts may share the
        // same historyFlag.
        db.execSQL("create table if not exists dropbox_sync_history(_id INTEGER PRIMARY KEY,_size INTEGER,count INTEGER,syncType INTEGER,historyFlag INTEGER,accountId INTEGER,UNIQUE(historyFlag,accountId))");
    }

    @Override
    protected String getTableName() {
        return "dropbox_sync_history";
    }
}
