/*
 * Serves a cloud account's files through the provider calls while keeping dataTable as a local
 * mirror of what the remote side returned. Each call first runs the abstract remote operation a
 * subclass gives and only then changes the cache: cacheFile writes or refreshes one entry's row,
 * and uncache drops an entry's row and every row below it. Transfers share the copyCancel map
 * keyed by progressTaskId: insert and call put false before they start,
 * copyProcessCancelSignalReceiver sets true, and the subclass transfer methods receive the id.
 */
package obbetra.filexpertcore.contentprovider.network;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.database.DatabaseTable;
import valvolio.Gfile.GFile;
import valvolio.Gfile.GFileOutputStream;

/**
 * Base of the network (cloud) file providers. Uris are uriPrefix/accountId/path. The provider
 * calls map onto the operations as follows (rows: dataTable, one per entry, keyed by _data = path
 * and accountId, parent = getId of the folder):
 * query, selection "parent": lists the folder (getFile, getFiles), caches its entries, returns
 * their rows in sortOrder; query, other selection: the entry itself (getFile), or null if missing;
 * insert(uri of the new entry): values null: makeDir; _data a content uri: copyFile from it;
 * _data a local path: uploadFile of it, with progressTaskId (progress broadcast "copy_update",
 * cancel broadcast "copy_cancel", extra progressTaskId); update, _data = new uri: renameTo;
 * delete: deleteFile for a cached file, else deleteFiles; call: getFileInfo(arg),
 * getCloudToken(arg), downloadFile (arg = local path; extras uri, isThumb, progressTaskId).
 */
public abstract class NetWorkContentProviderBase extends FeV7ContentProvider {
    /** The plug-in application, until onCreate sets the provider's own context. */
    protected Context context = PluginApplicationBase.getPluginAppBase();
    /**
     * One flag per progressTaskId, false while a transfer may run and true once it is cancelled;
     * subclass transfer code can read it through getCopyCancel.
     */
    protected ArrayMap<Integer, Boolean> copyCancel;

    public abstract InputStream getInputStream(String srcFilePath);

    public abstract boolean uploadFile(String desPath, InputStream inputStream, long size, int progressTaskId);

    public abstract Bundle getFileInfo(String uriStr);

    public abstract List<NetWorkFile> getFiles(Uri uri, String userName);

    public abstract NetWorkFile getFile(int parent, Uri uri);

    public abstract int getAccountId(Uri uri);

    public abstract NetWorkFile copyFile(Uri uri, Uri desFileUri);

    public abstract boolean downloadFile(Uri uri, String path, GFileOutputStream fileOutputStream, boolean isThumb,
            int progressTaskId);

    public abstract NetWorkFile uploadFile(String sdcardFilePath, Uri desFileUri, FileInputStream in, long fileSize,
            int progressTaskId);

    public abstract int makeDir(Uri uri, String name);

    public abstract int renameTo(Uri oldFile, Uri newFile);

    public abstract int deleteFiles(Uri uri);

    public abstract int deleteFile(Uri uri);

    public abstract String getCloudToken(int accountId);

    public abstract void initTable();

    public abstract DatabaseTable getSyncTable();

    public abstract DatabaseTable getSyncHistoryTable();

    public abstract boolean rename(Uri oldUri, Uri newUri);

    public abstract NetWorkFile getFile(Uri uri);

    public abstract boolean uploadFile(String localFilePath, Uri desUri, long fileSize);

    public abstract boolean downloadFile(Uri srcUri, String localFilePath, long fileSize);

    public abstract ArrayMap<String, NetWorkFile> getFiles(Uri netDirectory, Uri netRoot);

    public ArrayMap<Integer, Boolean> getCopyCancel() {
        return copyCancel;
    }

    public void setCopyCancel(int progressTaskId, boolean cancel) {
        copyCancel.put(progressTaskId, cancel);
    }

    /**
     * Sends progress for one transfer as the broadcast copy_update, with extras progressTaskId and
     * finished.
     */
    public void sendUpdateBroadcast(int progressTaskId, long finished) {
        context.sendBroadcast(new Intent("copy_update").putExtra("progressTaskId", progressTaskId)
                .putExtra("finished", finished));
    }

    /** The id of the row of the folder that holds the entry of uriStr. */
    public int getParentIdFromUri(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        String path = buildPath(uri);
        // Cuts the path at its last slash. For account 5 and path /a/b.txt the parent is /a, and
        // the id is looked up for buildUri("/5/a"); for /b.txt, or a path with no slash, the
        // parent is empty and the root, /5/, is used.
        String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        return getId(Uri.parse(buildUri("/" + getAccountId(uri) + (parent.isEmpty() ? "/" : parent))));
    }

    /** Marks a transfer cancelled when the "copy_cancel" broadcast names its progressTaskId. */
    public class copyProcessCancelSignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, the same id insert uses when values carry no
            // progressTaskId.
            setCopyCancel(intent.getIntExtra("progressTaskId", 0), true);
        }
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object whereBean, int top, boolean isAllFile) {
        NetWorkFile file = (NetWorkFile) whereBean;
        ContentValues values = new ContentValues();
        values.put("_count", file.getCount());
        values.put("title", file.getFileName());
        values.put("_data", file.getPath());
        values.put("_size", file.getSize());
        values.put("mime_type", file.getMime());
        values.put("date_modified", file.getModifiedDate());
        values.put("is_file", file.getIsFile());
        values.put("parent", file.getParent());
        values.put("suffix", file.getSuffix());
        // accountId comes from the uri, not the file, so the row belongs to the account the
        // request was made for.
        values.put("accountId", getAccountId(uri));
        return values;
    }

    /** QUERY "parent": the folder's entries; QUERY else: the entry; DELETE: the entry and all under it. */
    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, ContentValues values, ActionType actionType) {
        SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values,
                actionType);
        String accountId = String.valueOf(getAccountId(uri));
        String path = buildPath(uri);
        if (actionType == ActionType.DELETE) {
            // Covers the entry and everything under it by string comparison. For /a, the range
            // from /a/ to /a0 takes /a/x and /a/x/y, because 0 is the character right after the
            // slash, and it leaves out siblings such as /ab.
            param.selection = "accountId = ? and (_data = ? or (_data > ? and _data < ?))";
            param.selectionArgs = new String[]{accountId, path, path + "/", path + "0"};
        } else if ("parent".equals(selection)) {
            param.selection = "parent = ? and accountId = ?";
            // Children carry the folder's _id in their parent column, so the folder's own id from
            // getId selects its entries.
            param.selectionArgs = new String[]{String.valueOf(getId(uri)), accountId};
        } else {
            param.selection = "_data = ? and accountId = ?";
            param.selectionArgs = new String[]{path, accountId};
        }
        return param;
    }

    @Override
    public Bundle getThumbRemoteView(String viewTypes, Bundle extras) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A provider-id request is answered before any remote work.
        Cursor cursor = QueryContentProviderId(selection);
        if (cursor != null) {
            return cursor;
        }
        // For a listing, the folder itself is fetched with its parent's id; a single entry is
        // fetched by its uri alone.
        NetWorkFile entry = "parent".equals(selection) ? getFile(getParentIdFromUri(uri.toString()), uri) : getFile(uri);
        // A missing remote entry returns null without touching the cache.
        if (!entry.isExist()) {
            return null;
        }
        cacheFile(uri, entry);
        SqlParameter param = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null,
                ActionType.QUERY);
        if ("parent".equals(selection)) {
            List<String> paths = new ArrayList<String>();
            // Every listed entry is written or refreshed, and its path is remembered for the pass
            // below.
            for (NetWorkFile file : getFiles(uri, (String) null)) {
                cacheFile(uri, file);
                paths.add(file.getPath());
            }
            // Rows cached under the folder whose path the listing no longer has are dropped with
            // everything below them. The loop reads the current row without moveToFirst, so it
            // relies on the query giving a cursor already on its first row.
            cursor = dataTable.query(new String[]{"_data"}, param.selection, param.selectionArgs, null);
            for (boolean more = cursor.getCount() > 0; more; more = cursor.moveToNext()) {
                if (!paths.contains(cursor.getString(0))) {
                    uncache(Uri.parse(buildUri("/" + getAccountId(uri) + cursor.getString(0))));
                }
            }
            cursor.close();
        }
        // Only now are the caller's projection and sortOrder applied, to the refreshed rows.
        return dataTable.query(param.projection, param.selection, param.selectionArgs, param.sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String src = values == null ? null : values.getAsString("_data");
        NetWorkFile file = null;
        if (src == null) {
            String uriStr = uri.toString();
            // Splits the uri at its last slash: a uri ending in /5/a/new makes the folder new
            // inside the uri ending in /5/a/. makeDir must return 1 for the new entry to be
            // fetched and cached.
            if (makeDir(Uri.parse(uriStr.substring(0, uriStr.lastIndexOf('/') + 1)), uriStr.substring(uriStr.lastIndexOf('/') + 1)) == 1) {
                file = getFile(uri);
            }
        } else if (src.startsWith("content://")) {
            file = copyFile(Uri.parse(src), uri);
        } else {
            Integer id = values.getAsInteger("progressTaskId");
            int progressTaskId = id == null ? 0 : id;
            // An existing flag is left as it is, so a cancel that arrived before the upload
            // started still holds.
            if (!getCopyCancel().containsKey(progressTaskId)) {
                setCopyCancel(progressTaskId, false);
            }
            try (FileInputStream in = new FileInputStream(GFile.getCachedFile(src, context))) {
                // The cached file is looked up twice, once for the stream and once for its length;
                // an IOException is logged and leaves file null, so insert returns null.
                file = uploadFile(src, uri, in, GFile.getCachedFile(src, context).length(), progressTaskId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file == null || !file.isExist()) {
            return null;
        }
        cacheFile(uri, file);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri newUri = Uri.parse(values.getAsString("_data"));
        if (renameTo(uri, newUri) != 1) {
            return 0;
        }
        // The old entry and every row under it leave the cache; only the renamed entry itself is
        // cached again, and its children come back on the next listing.
        uncache(uri);
        NetWorkFile file = getFile(newUri);
        if (file.isExist()) {
            cacheFile(newUri, file);
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Looks up the cached row of the exact path: is_file 1 calls deleteFile, while a folder or
        // an entry with no row calls deleteFiles.
        SqlParameter param = sqlParameterProcess(uri, null, null, null, null, null, ActionType.QUERY);
        Cursor cursor = dataTable.query(new String[]{"is_file"}, param.selection, param.selectionArgs, null);
        boolean isFile = cursor.getCount() > 0 && cursor.getInt(0) == 1;
        cursor.close();
        int count = isFile ? deleteFile(uri) : deleteFiles(uri);
        // Only a count of 1 is taken as success and drops the cached rows.
        if (count == 1) {
            uncache(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("getFileInfo".equals(method)) {
            return getFileInfo(arg);
        } else if ("getCloudToken".equals(method)) {
            // arg must be a decimal account id; Integer.parseInt throws on anything else.
            result.putString("token", getCloudToken(Integer.parseInt(arg)));
        } else if ("downloadFile".equals(method)) {
            int progressTaskId = extras.getInt("progressTaskId");
            if (!getCopyCancel().containsKey(progressTaskId)) {
                setCopyCancel(progressTaskId, false);
            }
            boolean done = false;
            try (GFileOutputStream out = new GFileOutputStream(GFile.getCachedFile(arg, context))) {
                done = downloadFile(Uri.parse(extras.getString("uri")), arg, out, extras.getBoolean("isThumb"),
                        progressTaskId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed or broken download deletes the partly written local file, and result tells
            // the caller whether the download worked.
            if (!done) {
                GFile.getCachedFile(arg, context).delete();
            }
            result.putBoolean("result", done);
        } else {
            // Other methods go to ContentProvider.call, which returns null by default.
            return super.call(method, arg, extras);
        }
        return result;
    }

    /** Stores the entry as the row of its path: an existing row keeps its _id. */
    private void cacheFile(Uri uri, NetWorkFile file) {
        // Updating first and inserting only when no row matched keeps the _id that child rows name
        // in their parent column.
        ContentValues values = getFileValues(uri, file, 0, true);
        if (dataTable.update(values, "_data = ? and accountId = ?",
                new String[]{file.getPath(), String.valueOf(getAccountId(uri))}) == 0) {
            dataTable.insert(values);
        }
    }

    private void uncache(Uri uri) {
        SqlParameter param = sqlParameterProcess(uri, null, null, null, null, null, ActionType.DELETE);
        dataTable.delete(param.selection, param.selectionArgs);
    }
}
