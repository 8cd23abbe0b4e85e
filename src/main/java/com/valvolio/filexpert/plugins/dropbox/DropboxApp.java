/*
 * Serves as the Dropbox plugin's application object. On creation it stores itself in a static
 * field so other code can reach it. It supplies the plugin's transfer server and network content
 * provider, and holds one Dropbox API client that outside code sets. saveAccountInfo uses that
 * client to fetch the account and copies its email and quota figures into SyncState under the
 * given id. It does nothing until setmDBApi has supplied a client.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.sync.SyncState;
import obbetra.filexpertcore.transmitserver.TransmitServerBase;

public class DropboxApp extends PluginApplicationBase {
    private static DropboxApp application;
    private DropboxAPI<AndroidAuthSession> mDBApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this assignment has run.
        application = this;
    }

    @Override
    protected TransmitServerBase getServerBase() {
        return new DropboxServer();
    }

    @Override
    protected NetWorkContentProviderBase getNetWorkProvider() {
        return new DropboxContentProvider();
    }

    public static DropboxApp getApplication() {
        return application;
    }

    @Override
    public int getPluginId() {
        return 4099;
    }

    public DropboxAPI<AndroidAuthSession> getmDBApi() {
        return mDBApi;
    }

    public void setmDBApi(DropboxAPI<AndroidAuthSession> mDBApi) {
        this.mDBApi = mDBApi;
    }

    @Override
    public Uri getSyncHistoryUri() {
        return DropboxSyncHistoryContract.ROOT;
    }

    /**
     * Fetches the account information of the current user and stores it in {@link SyncState}.
     */
    @Override
    public void saveAccountInfo(int id) {
        if (mDBApi == null) {
            return;
        }
        try {
            saveAccountInfo(mDBApi.accountInfo(), id);
        } catch (DropboxException e) {
            // Failures are only logged, so SyncState keeps whatever values it already held for
            // this id.
            e.printStackTrace();
        }
    }

    private void saveAccountInfo(DropboxAPI.Account account, int id) {
        SyncState.putStringPref("email", account.email, id);
        SyncState.putLongPref("totalSize", account.quota, id);
        SyncState.putLongPref("usedSize", account.quotaNormal, id);
        SyncState.putLongPref("sharedSize", account.quotaShared, id);
    }
}
