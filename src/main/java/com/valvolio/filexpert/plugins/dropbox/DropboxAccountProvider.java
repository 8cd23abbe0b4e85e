/*
 * Serves stored Dropbox accounts through a content provider whose user table is built at startup,
 * and deletes an account's file rows on request.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.content.Context;

import com.valvolio.filexpert.plugins.dropbox.model.DropboxFileTable;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import obbetra.filexpertcore.contentprovider.network.NetAccountContentProviderBase;

public class DropboxAccountProvider extends NetAccountContentProviderBase {
    private Context mContext;

    @Override
    public boolean onCreate() {
        try {
            // deleteFileByAccountId later builds its file table from mContext, so this must be set
            // first.
            mContext = getContext();
            dataTable = new DropboxUserTable(mContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false reports that the provider could not start.
            return false;
        }
    }

    @Override
    public void deleteFileByAccountId(String[] id) {
        // The selection has a single placeholder, so id should carry exactly one account id.
        new DropboxFileTable(mContext).delete("accountId = ?", id);
    }
}
