package obbetra.filexpertcore.contentprovider.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpertcore.database.DatabaseTable;

/**
 * Base of the account providers of the network plug-ins: query lists the stored accounts (rows of
 * dataTable); delete, with a selection on the account id (e.g. "_id = ?"), drops the accounts and,
 * through deleteFileByAccountId(selectionArgs), their cached files.
 */
public abstract class NetAccountContentProviderBase extends ContentProvider {
    protected DatabaseTable dataTable;

    public abstract void deleteFileByAccountId(String[] id);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dataTable.query(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Accounts go first, then their cached files; the count covers account rows only, not
        // files.
        int count = dataTable.delete(selection, selectionArgs);
        // selectionArgs is passed on unchanged, so the selection's arguments must be exactly the
        // account ids.
        deleteFileByAccountId(selectionArgs);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Accounts are not added or changed through this provider: insert gives null and update 0.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
