/*
 * Forwards query and insert to the context's ContentResolver, so each call reaches whichever
 * provider owns the given uri.
 */
package obbetra.filexpertcore.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reaches content providers through the context's ContentResolver; each uri names its provider.
 */
public class FeContentProviderClient {
    private final Context context;

    public FeContentProviderClient(Context context, String authority) {
        this.context = context;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns the resolver's result unchanged, null included; the caller must close any cursor
        // it gets.
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }
}
