/*
 * A sync-history content provider that, after the base class's setup, backs itself with a
 * SyncHistoryTable built from the inherited context and reports its own provider id.
 */
package com.valvolio.filexpert.plugins.dropbox;

import com.valvolio.filexpert.plugins.dropbox.model.SyncHistoryTable;

import obbetra.filexpertcore.contentprovider.sync.SyncHistoryProviderBase;

public class DropboxSyncHistoryProvider extends SyncHistoryProviderBase {
    @Override
    public boolean onCreate() {
        super.onCreate();
        dataTable = new SyncHistoryTable(context, true);
        return true;
    }

    @Override
    public int getContentProviderId() {
        return 0x2001;
    }

}
