package com.valvolio.filexpert.plugins.dropbox.model;

import android.content.Context;

import obbetra.filexpertcore.database.CachedDatabaseTable;

/** What the last sync saw of each path (insidePath, relative to the sync root, is the key). */
public class SyncDataTable extends CachedDatabaseTable {
    public SyncDataTable(Context context, boolean main) {
        super(context, main);
        // insidePath alone is the primary key, so one relative path cannot hold rows for two
        // accounts at once.
        db.execSQL("create table if not exists dropbox_sync_data(insidePath TEXT PRIMARY KEY,checksum TEXT,version TEXT,accountId INTEGER,existed INTEGER,syncing INTEGER)");
    }

    @Override
    protected String getTableName() {
        return "dropbox_sync_data";
    }
}
