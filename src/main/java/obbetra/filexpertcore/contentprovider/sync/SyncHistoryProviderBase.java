/*
 * Base for providers that keep sync history rows per account, read and written through the
 * inherited dataTable. sqlParameterProcess turns a query whose selection is "historyFlag" with
 * three arguments into either a time-window filter or an exact-flag filter, each limited to one
 * accountId. Delete and update match on accountId alone. query first lets QueryContentProviderId
 * answer, then reads with the processed parameters, while insert writes with replace. The URI,
 * path and capability hooks return null or 0.
 */
package obbetra.filexpertcore.contentprovider.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Date;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;

public abstract class SyncHistoryProviderBase extends FeV7ContentProvider {

    protected Context context;

    @Override
    public boolean onCreate() {
        // Only stores the context for subclasses; no table is opened here.
        context = super.getContext();
        return false;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {

        SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs,
                sortOrder, values, actionType);

        if (actionType == ActionType.QUERY) {
            // Only the literal selection "historyFlag" with exactly three arguments is
            // interpreted. The arguments are the flag, then the period or flag value, then the
            // accountId.
            if ("historyFlag".equals(selection)
                    && selectionArgs != null && selectionArgs.length == 3) {

                // Integer.parseInt throws NumberFormatException if the first argument is not a
                // number.
                int historyFlag = Integer.parseInt(selectionArgs[0]);

                // A flag other than 1 or 2 leaves the parameters as the SqlParameter constructor
                // built them.
                if (historyFlag == 2) {
                    // 取周期时间窗内的历史记录
                    param.selection = "historyFlag > ? and accountId = ?";
                    String periodDaysStr = selectionArgs[1];
                    int periodDays = 0;
                    if (!TextUtils.isEmpty(periodDaysStr)) {
                        // Integer.valueOf throws NumberFormatException if the period is not a
                        // number.
                        periodDays = Integer.valueOf(periodDaysStr);
                    } else {
                        // 如果不给周期时长，默认5天
                        periodDays = 5;
                    }
                    // For example, a period of 5 days gives 5 × 86,400,000 = 432,000,000 ms. The
                    // first argument becomes now minus 432,000,000, and only rows whose
                    // historyFlag is greater than that match.
                    long periodMillis = 24 * 60 * 60 * 1000L * periodDays;
                    param.selectionArgs = new String[] {
                            String.valueOf(getCurrentTime() - periodMillis),
                            selectionArgs[2]
                    };
                    param.sortOrder = null;
                    param.projection = null;

                } else if (historyFlag == 1) {
                    // The value matched against historyFlag is the second argument, not the first,
                    // and the accountId is the third.
                    param.selection = "historyFlag = ? and accountId = ?";
                    param.selectionArgs = new String[] {
                        selectionArgs[1], selectionArgs[2]
                    };
                    param.sortOrder = null;
                    param.projection = null;
                }
            } else {
                // Any other query selection is dropped, so the query returns every row with all
                // columns.
                param.selection = null;
                param.selectionArgs = null;
                param.sortOrder = null;
                param.projection = null;
            }
        } else if (actionType == ActionType.DELETE) {
            // Delete ignores the caller's selection, so selectionArgs must hold just the
            // accountId.
            param.selection = "accountId = ?";
            param.selectionArgs = selectionArgs;
        } else if (actionType == ActionType.UPDATE) {
            param.selection = "accountId = ?";
            param.selectionArgs = selectionArgs;
        } else if (actionType == ActionType.INSERT) {
            // Insert uses none of these fields; insert below writes the values directly.
            param.selection = null;
            param.selectionArgs = null;
            param.sortOrder = null;
            param.projection = null;
        }

        return param;
    }

    private long getCurrentTime() {
        // Wall-clock time in milliseconds, the base for the history window.
        return new Date().getTime();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = QueryContentProviderId(selection);
        if (cursor != null) {
            return cursor;
        }

        SqlParameter param = sqlParameterProcess(uri, projection, selection, selectionArgs,
            sortOrder, null, ActionType.QUERY);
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
        if (values != null) {
            // Rows are written with replace rather than insert; null values are ignored and the
            // uri is returned unchanged.
            this.dataTable.replace(values);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlParameter param = sqlParameterProcess(uri, null, selection, selectionArgs, null,
            null, ActionType.DELETE);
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
    public String getUriPrefix(Uri uri) {
        return null;
    }

    @Override
    public int getId(Uri uri) {
        return 0;
    }

    @Override
    public String buildUri(String path) {
        return null;
    }

    @Override
    public String buildPath(Uri uri) {
        return null;
    }

    @Override
    public Bundle getThumbRemoteView(String viewTypes,Bundle extras) {
        return null;
    }

    @Override
    public Bundle getProviderCapList(String uri, Bundle params) {
        return null;
    }

}
