package obbetra.filexpertcore.contentprovider.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpertcore.database.CachedDatabaseTable;
import obbetra.filexpertcore.database.DatabaseTable;

/**
 * Serves SyncSettingContract.AUTH over the sync_setting table of the main database: one value per
 * keyName, accountId and providerId.
 */
public class SyncSettingProvider extends ContentProvider {
    /**
     * Every call reaches this one table; no method reads the URI path.
     */
    private DatabaseTable table;

    @Override
    public boolean onCreate() {
        // true selects the main database; the table object is made once, when the provider is
        // created.
        table = new CachedDatabaseTable(getContext(), true) {
            @Override
            protected String getTableName() {
                return "sync_setting";
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // SyncState asks with the selection "keyName" and the args keyName, accountId, providerId.
        if ("keyName".equals(selection) && selectionArgs != null && selectionArgs.length == 3) {
            // Any other selection goes to the table unchanged.
            selection = "keyName = ? and accountId = ? and providerId = ?";
        }
        return table.query(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The key is (keyName, accountId, providerId), so a put overwrites the old value.
        table.replace(values);
        // Returns the request URI, not a row URI, so callers get no row id.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return table.update(values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table.delete(selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }
}
