package obbetra.filexpertcore.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.database.DatabaseTable;

/**
 * Base of the file expert content providers: a table of rows, the provider-id request and the
 * operations each provider gives.
 */
public abstract class FeV7ContentProvider extends ContentProvider {
    /**
     * The provider's rows; subclasses must set it before the first query, insert, update or
     * delete.
     */
    protected DatabaseTable dataTable;

    /**
     * Answers a provider-id request (selection "QueryContentProviderId") with one row, column
     * contentProviderId; any other selection gives null.
     */
    public Cursor QueryContentProviderId(String selection) {
        // Callers read null as "not a provider-id request" and go on with their normal handling.
        if (!"QueryContentProviderId".equals(selection)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"contentProviderId"});
        // One row whatever the uri, so the answer depends only on the provider.
        cursor.addRow(new Object[]{getContentProviderId()});
        return cursor;
    }

    /** All columns of the provider's rows (null: every column of the table). */
    public String[] getAllProjection(Uri uri) {
        return null;
    }

    public abstract ContentValues getFileValues(Uri uri, Object whereBean, int top, boolean isAllFile);

    public abstract int getId(Uri uri);

    public abstract SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType);

    public abstract int getContentProviderId();

    public abstract Bundle getProviderCapList(String uri, Bundle params);

    public abstract String getUriPrefix(Uri uri);

    public abstract Bundle getThumbRemoteView(String viewTypes, Bundle extras);

    public abstract String buildPath(Uri uri);

    public abstract String buildUri(String path);

    /** The table arguments of one provider action, as sqlParameterProcess turns them. */
    public static class SqlParameter {
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;

        public SqlParameter(FeV7ContentProvider provider, Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {
            // The fields start as the caller's arguments; sqlParameterProcess overwrites those it
            // rewrites.
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }
    }
}
