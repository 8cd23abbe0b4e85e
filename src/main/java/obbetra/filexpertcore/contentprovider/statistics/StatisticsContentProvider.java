/*
 * Serves a statistics table through the content provider interface. onCreate opens a
 * StatisticsTable on the provider's context. query, insert, delete and update pass straight to
 * that table after sqlParameterProcess sets the selection for each action. query first lets
 * QueryContentProviderId answer the selection; otherwise it reads every column with no sort order.
 * The URI, path, type and capability hooks return null or fixed values.
 */
package obbetra.filexpertcore.contentprovider.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpertcore.database.helper.table.StatisticsTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;

public class StatisticsContentProvider extends FeV7ContentProvider {

    private Context mContext;
    @Override
    public boolean onCreate() {
        mContext =super.getContext();
        // dataTable is inherited; it is assigned here so every later call has a table to use.
        dataTable = new StatisticsTable(mContext, true);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // When the base class returns a cursor for this selection, that cursor is the answer and
        // the table is not read.
        Cursor cursor = QueryContentProviderId(selection);
        if (cursor != null) {
            return cursor;
        }
        SqlParameter param = sqlParameterProcess(uri, projection, selection, selectionArgs,
            sortOrder, null, ActionType.QUERY);
        // For QUERY, sqlParameterProcess sets the projection to "*" and the sort order to null, so
        // the caller's projection and sortOrder have no effect.
        cursor = this.dataTable.query(param.projection, param.selection, param.selectionArgs,
            param.sortOrder);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values are ignored, and the given uri is returned as is; no row URI is built.
        if (values != null) {
            this.dataTable.insert(values);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlParameter param = sqlParameterProcess(uri, null, selection, selectionArgs, null,
            null, ActionType.DELETE);
        // Returns the count the table reports for the caller's selection.
        return this.dataTable.delete(param.selection, param.selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlParameter param = sqlParameterProcess(uri, null, selection, selectionArgs, null,
            null, ActionType.DELETE);
        return this.dataTable.update(values, param.selection, param.selectionArgs);
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object whereBean, int top, boolean isAllFile) {
        return null;
    }

    @Override
    public int getId(Uri uri) {
        return 0;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {
        SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs,
                sortOrder, values, actionType);

        // QUERY and DELETE keep the caller's selection and arguments. QUERY also drops the sort
        // order and selects all columns.
        if (actionType == ActionType.QUERY) {
            param.selection = selection;
            param.selectionArgs = selectionArgs;
            param.sortOrder = null;
            param.projection = getAllProjection(uri);
        } else if (actionType == ActionType.DELETE) {
            param.selection = selection;
            param.selectionArgs = selectionArgs;
        } else if (actionType == ActionType.UPDATE) {
            // For UPDATE the caller's selection is replaced by a keyName match, so selectionArgs
            // must hold exactly one value, the key.
            param.selection = "keyName = ?";
            param.selectionArgs = selectionArgs;
        }

        return param;
    }

    @Override
    public String[] getAllProjection(Uri uri) {
        return new String[] { "*" };
    }

    @Override
    public int getContentProviderId() {
        return 19;
    }

    @Override
    public Bundle getProviderCapList(String uri, Bundle params) {
        return null;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        // The prefix is fixed and the uri argument is not used.
        return "content://obbetra.filexpertcore.contentprovider.statistics";
    }

    @Override
    public Bundle getThumbRemoteView(String viewTypes,Bundle extras) {
        return null;
    }

    @Override
    public String buildPath(Uri uri) {
        return null;
    }

    @Override
    public String buildUri(String path) {
        return null;
    }

}
