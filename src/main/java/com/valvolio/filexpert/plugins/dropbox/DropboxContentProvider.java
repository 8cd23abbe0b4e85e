/*
 * Exposes one user's Dropbox storage as a content provider, mapping each provider URI to a Dropbox
 * account id and a remote path and carrying out listing, metadata, copy, move, delete, mkdir,
 * upload and download through the Dropbox client library. Every network operation first calls
 * initDropboxAPI, which looks up the account's token in the user table and installs a matching
 * session in the application-wide DropboxAPI that getDropboxAPI returns. Remote metadata entries
 * are turned into NetWorkFile objects by parserNetworkFile. Transfers report progress through
 * broadcasts and watch the inherited copy-cancel map, which a registered receiver fills.
 */
package com.valvolio.filexpert.plugins.dropbox;

import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.ThumbFormat;
import com.dropbox.client2.DropboxAPI.ThumbSize;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AppKeyPair;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxFileTable;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;
import com.valvolio.filexpert.plugins.dropbox.model.SyncDataTable;
import com.valvolio.filexpert.plugins.dropbox.model.SyncHistoryTable;

import valvolio.Gfile.GFile;
import valvolio.Gfile.GFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import obbetra.filexpertcore.database.DatabaseTable;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.utils.FileUtils;
import obbetra.filexpertcore.utils.PathUtils;

public class DropboxContentProvider extends NetWorkContentProviderBase {
    /**
     * Passed as the file-limit argument of every metadata call in this class, both for
     * single-entry lookups and for directory listings.
     */
    private static final int METADATA_FILE_LIMIT = 0;

    /**
     * Holds each account's stored access token; initDropboxAPI reads it, and initTable creates it.
     */
    private DropboxUserTable userTable;
    /**
     * Created lazily by getSyncTable, so it stays null until a sync caller first asks for it.
     */
    private SyncDataTable syncDataTable;
    private SyncHistoryTable syncHistoryTable;

    /**
     * Sets the context before initTable because the tables are built with it. Any exception during
     * setup makes the provider report a failed creation.
     */
    @Override
    public boolean onCreate() {
        try{
            context = this.getContext();
            initTable();
            initCopyCancelSignalMap();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates each table only if it is still null, so repeated calls keep the existing instances
     * and their state.
     */
    @Override
    public void initTable() {
        if (dataTable == null) {
            dataTable = new DropboxFileTable(context);
        }
        if (userTable == null) {
            userTable = new DropboxUserTable(context);
        }
    }
    @Override
    public DatabaseTable getSyncTable() {
        if (syncDataTable == null) {
            syncDataTable = new SyncDataTable(context, true);
        }
        return syncDataTable;
    }

    @Override
    public DatabaseTable getSyncHistoryTable() {
        if (syncHistoryTable == null) {
            syncHistoryTable = new SyncHistoryTable(context, true);
        }
        return syncHistoryTable;
    }

    /**
     * Resolves the account and the remote path from the prefixed URI and returns the remote file
     * stream open, leaving it to the caller to close. Returns null if the account has no token or
     * the request throws.
     */
    @Override
    public InputStream getInputStream(String srcFilePath) {
        Uri uri = Uri.parse(buildUri(srcFilePath));
        InputStream retInputStream = null;
        String srcPath = buildPath(uri);
        if (!initDropboxAPI(uri.toString())) {
            return null;
        }
        try {
            retInputStream = getDropboxAPI().getFileStream(srcPath, null);
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return retInputStream;
    }

    /**
     * Overwrites the remote file at desPath with the stream's bytes and broadcasts the byte count
     * for progressTaskId on each progress callback. Returns false when the account has no token or
     * the upload throws, and true otherwise.
     */
    @Override
    public boolean uploadFile(String desPath, InputStream inputStream,
                              long size, final int progressTaskId) {
        Uri desUri = Uri.parse(buildUri(desPath));
        boolean retBool = true;
        String desFilePath = buildPath(desUri);
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long finished, long total) {
                sendUpdateBroadcast(progressTaskId, finished);
            }
        };
        if (!initDropboxAPI(desUri.toString())) {
            return false;
        }
        try {
            getDropboxAPI().putFileOverwrite(desFilePath, inputStream, size, listener);
        } catch (DropboxException e) {
            e.printStackTrace();
            retBool = false;
        }
        return retBool;
    }

    /**
     * Answers from the local file table only and makes no network call. When no row matches the
     * account and path, the bundle still comes back, holding a null mime type and size 0.
     */
    @Override
    public Bundle getFileInfo(String uriStr) {
        if (uriStr == null) {
            return null;
        }
        Uri uri = Uri.parse(buildUri(uriStr));
        int accountId = getAccountId(uri);
        String filePath = buildPath(uri);
        long size = 0L;
        String mimeType = null;
        Cursor cursor = ((DropboxFileTable) dataTable).queryFileInfo(
                accountId, filePath);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mimeType = cursor.getString(cursor
                    .getColumnIndex("mime_type"));
            size = cursor.getLong(cursor
                    .getColumnIndex("_size"));
        }
        if (cursor != null)
            cursor.close();

        Bundle bundle = new Bundle();
        bundle.putString("pluginMimeType", mimeType);
        bundle.putLong("pluginFileSize", size);
        return bundle;
    }

    // initial Receiver for copy cancel signals
    private void initCopyCancelSignalMap() {
        copyCancel = new ArrayMap<Integer, Boolean>();
        context.registerReceiver(new copyProcessCancelSignalReceiver(), new IntentFilter("copy_cancel"));
    }

    /**
     * Lists one remote directory, including its children, and parses each child with the
     * directory's local row id from getId as the parent. On a Dropbox error the list is returned
     * as built so far, so callers cannot tell a failure apart from an empty directory.
     */
    @Override
    public List<NetWorkFile> getFiles(Uri uri, String userName) {
        List<NetWorkFile> files = new ArrayList<NetWorkFile>();
        String pathString = buildPath(uri);
        Log.e("DropboxProvider", "getFiles" + pathString + " "
                + uri.toString());
        if (!initDropboxAPI(uri.toString())) {
            return files;
        }
        try {
            parserNetworkDir(
                    getDropboxAPI().metadata(pathString, METADATA_FILE_LIMIT, null,
                            true, null), files, getId(uri));
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        Log.e("DropboxProvider", "getFilesOver");
        return files;
    }

    /**
     * Fetches the metadata of a single entry without its children. On a missing token or an error
     * it returns an unfilled NetWorkFile instead of null.
     */
    @Override
    public NetWorkFile getFile(int parent, Uri uri) {
        NetWorkFile file = new NetWorkFile();
        String pathString = buildPath(uri);
        Log.e("DropboxProvider", "getFile" + pathString);
        if (!initDropboxAPI(uri.toString())) {
            return file;
        }
        try {
            parserNetworkFile(getDropboxAPI().metadata(pathString,
                    METADATA_FILE_LIMIT, null, false, null), file, parent);
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns the same fixed capability set whatever token and bundle are passed; only the plugin
     * name comes from resources.
     */
    @Override
    public Bundle getProviderCapList(String cloudToken, Bundle bundle) {
        Bundle result = new Bundle();
        result.putBoolean("isSupportStream", true);
        result.putBoolean("isDelayLoading", true);
        result.putBoolean("isSupportTab", true);
        result.putBoolean("isSupportSearch", true);
        result.putBoolean("has_account", true);
        result.putString("plugin_name",
                context.getResources().getString(R.string.menu_group_dropbox));
        result.putInt("ui_type", 1);
        return result;
    }

    /**
     * Takes the text between ROOT_PATH and the next slash and decodes it as the id. For a URI made
     * of ROOT_PATH followed by "3/Photos/a.jpg", the id text is "3", so the result is 3.
     */
    @Override
    public int getAccountId(Uri uri) {
        String uriString = uri.toString();
        String idAndPath = uriString.substring(
                DropboxContentProviderContract.ROOT_PATH
                        .length(), uriString.length());
        return Integer.decode(idAndPath.substring(0, idAndPath.indexOf("/")));
    }

    /**
     * Copies on the server side. A 403 from the first attempt is treated as an existing target, so
     * the destination is deleted and the copy is tried once more. Returns null when the account
     * has no token or no attempt produced an entry; otherwise the result is parsed with the
     * destination's parent id.
     */
    @Override
    public NetWorkFile copyFile(Uri uri, Uri desFileUri) {
        NetWorkFile file = new NetWorkFile();
        String srcPath = buildPath(uri);
        String desPath = buildPath(desFileUri);
        DropboxAPI.Entry entry = null;

        Bundle info = new Bundle();
        if (!initDropboxAPI(uri.toString())) {
            return null;
        }
        try {
            entry = getDropboxAPI().copy(srcPath, desPath);
        } catch (DropboxException e) {
            e.printStackTrace();
            boolean targetExists = handleDropboxException(e, info);
            if (targetExists) {
                delete(desFileUri, null, null);
                try {
                    entry = getDropboxAPI().copy(srcPath, desPath);
                } catch (DropboxException e2) {
                    e2.printStackTrace();
                    handleDropboxException(e2, info);
                }
            }
        }
        if (entry != null) {
            parserNetworkFile(entry, file,
                    getParentIdFromUri(desFileUri.toString()));
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Writes either a 256x256 JPEG thumbnail or the whole file into the caller's stream and
     * reports success only if the library returned file info. A listener is attached only for a
     * positive progressTaskId. The info bundle carries that id so handleDropboxException can clear
     * its cancel flag.
     */
    @Override
    public boolean downloadFile(Uri uri, String path,
                                final GFileOutputStream fileOutputStream, final boolean isThumb, final int progressTaskId) {
        DropboxAPI.DropboxFileInfo fileInfo = null;
        Bundle info = new Bundle();
        info.putInt("progressTaskId", progressTaskId);
        String srcPath = buildPath(uri);
        ProgressListener listener = null;
        if (progressTaskId > 0) {
            listener = new ProgressListener() {
                @Override
                public void onProgress(long finished, long total) {
                    // When the task has been flagged as cancelled, closing the output stream makes
                    // the transfer's later writes fail. handleDropboxException clears the flag
                    // when that surfaces as a DropboxPartialFileException.
                    if (getCopyCancel().get(progressTaskId)) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Thumbnail downloads stay silent, so only full-file downloads update the
                    // progress display.
                    if (!isThumb)
                        sendUpdateBroadcast(progressTaskId, finished);
                }
            };
        }
        if (!initDropboxAPI(uri.toString())) {
            return false;
        }

        try {
            if (isThumb) {
                fileInfo = getDropboxAPI().getThumbnail(srcPath, fileOutputStream,
                        ThumbSize.ICON_256x256, ThumbFormat.JPEG, listener);
            } else {
                fileInfo = getDropboxAPI().getFile(srcPath, null, fileOutputStream,
                        listener);
            }
        } catch (DropboxException e) {
            e.printStackTrace();
            handleDropboxException(e, info);
        }
        return fileInfo != null;
    }

    /**
     * Uploads from a local stream, overwriting any remote file, and returns the new entry as a
     * NetWorkFile, or null on a missing token or failure. Cancellation works as in downloadFile,
     * but here it closes the input stream instead of the output stream.
     */
    @Override
    public NetWorkFile uploadFile(String sdcardFilePath, Uri desFileUri,
                                  FileInputStream in, long fileSize, final int progressTaskId) {
        NetWorkFile file = new NetWorkFile();
        String desPath = buildPath(desFileUri);
        ProgressListener listener = null;
        DropboxAPI.Entry entry = null;
        Bundle info = new Bundle();
        info.putInt("progressTaskId", progressTaskId);
        if (!initDropboxAPI(desFileUri.toString())) {
            return null;
        }
        try {
            listener = new ProgressListener() {
                @Override
                public void onProgress(long finished, long total) {
                    if (getCopyCancel().get(progressTaskId)) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sendUpdateBroadcast(progressTaskId, finished);
                }
            };
            entry = getDropboxAPI().putFileOverwrite(desPath, in, fileSize, listener);
        } catch (DropboxException e) {
            e.printStackTrace();
            handleDropboxException(e, info);
        }
        if (entry != null)
            parserNetworkFile(entry, file,
                    getParentIdFromUri(desFileUri.toString()));
        else
            file = null;

        return file;
    }

    /**
     * Joins the directory path and the new name with exactly one separator, so "/Docs" with "New"
     * becomes "/Docs/New". Returns 1 on success and 0 when there is no token or the create call
     * fails.
     */
    @Override
    public int makeDir(Uri uri, String name) {
        AtomicInteger ret = new AtomicInteger(1);
        String pathString = buildPath(uri);
        pathString = PathUtils.withTrailingSeparator(pathString) + name;
        Log.e("DropboxProvider", "makeDir" + pathString + " " + uri.toString());

        if (!initDropboxAPI(uri.toString())) {
            ret.set(0);
            return ret.get();
        }

        try {
            getDropboxAPI().createFolder(pathString);
        } catch (DropboxException e) {
            e.printStackTrace();
            ret.set(0);
        }

        return ret.get();
    }

    /**
     * Moves on the server, so a new path in another folder also relocates the entry. Returns 1 on
     * success and 0 otherwise.
     */
    @Override
    public int renameTo(Uri oldFile, Uri newFile) {
        AtomicInteger ret = new AtomicInteger();
        String newPath = buildPath(newFile);
        String oldPath = buildPath(oldFile);
        if (!initDropboxAPI(oldFile.toString())) {
            return 0;
        }
        try {
            getDropboxAPI().move(oldPath, newPath);
            ret.set(1);
        } catch (DropboxException e) {
            e.printStackTrace();
            ret.set(0);
        }
        return ret.get();
    }

    /**
     * Deletes the remote entry named by the URI, returning 1 on success and 0 on a missing token
     * or a Dropbox error.
     */
    @Override
    public int deleteFiles(Uri uri) {
        AtomicInteger ret = new AtomicInteger(0);
        if (!initDropboxAPI(uri.toString())) {
            return ret.get();
        }
        try {
            getDropboxAPI().delete(buildPath(uri));
            ret.set(1);
        } catch (DropboxException e) {
            e.printStackTrace();
            Log.e("SyncService", "net Error");
            ret.set(0);
        }

        return ret.get();
    }

    /**
     * Behaves exactly like deleteFiles: one remote delete, with a 1 or 0 result.
     */
    @Override
    public int deleteFile(Uri uri) {
        AtomicInteger ret = new AtomicInteger(0);
        if (!initDropboxAPI(uri.toString())) {
            return ret.get();
        }
        try {
            getDropboxAPI().delete(buildPath(uri));
            ret.set(1);
        } catch (DropboxException ex) {
            ex.printStackTrace();
            ret.set(0);
        }
        return ret.get();
    }

    /**
     * Turns a plain path back into a provider URI string by prefixing it, and passes null through
     * unchanged.
     */
    @Override
    public String buildUri(String filePath) {
        if (filePath == null) {
            return null;
        }
        return DropboxContentProviderContract.URI_PREFIX + filePath;
    }

    /**
     * Returns everything from the first slash at or after ROOT_PATH's length. That slash ends the
     * account id, so for ROOT_PATH followed by "3/Photos/a.jpg" the result is "/Photos/a.jpg".
     */
    @Override
    public String buildPath(Uri uri) {
        if (uri == null)
            return null;
        String uriStr = uri.toString();
        return uriStr
                .substring(uriStr.indexOf("/", DropboxContentProviderContract.ROOT_PATH
                        .length()));
    }

    /**
     * Looks up the local row whose _data equals the remote path for the URI's account. The value
     * -2 stands for "no row found" and is passed on as the parent id of listed children.
     */
    @Override
    public int getId(Uri uri) {
        int id = -2;// result
        String[] args = new String[]{buildPath(uri),
                String.valueOf(getAccountId(uri))};
        Cursor cursor = dataTable.query(null,
                "_data" + " = ? and "
                        + "accountId" + " = ? ", args, null);
        if (cursor != null && cursor.getCount() > 0) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return DropboxContentProviderContract.URI_PREFIX;
    }

    @Override
    public int getContentProviderId() {
        return 0x1003;
    }

    /**
     * No cloud token is kept per account here; the access tokens live in the user table and are
     * read by initDropboxAPI.
     */
    @Override
    public String getCloudToken(int accountId) {
        return null;
    }

    /**
     * Must succeed before any getDropboxAPI call in this class, because the shared API object is
     * only guaranteed to carry this account's token afterwards. Returns false when the account has
     * no stored token, and every caller then gives up early.
     */
    private boolean initDropboxAPI(String uriString) {
        Uri uri = Uri.parse(uriString);
        int accountId = getAccountId(uri);

        Cursor cursor = userTable.queryInfoByAccountId(accountId);
        // The cursor is closed right after reading, so only the token string outlives it.
        String accessToken = cursor.moveToFirst() ? cursor.getString(cursor
                .getColumnIndex("token")) : null;
        cursor.close();

        AppKeyPair appKeys = new AppKeyPair(DropboxContentProviderContract.APP_KEY,
                DropboxContentProviderContract.APP_SECRET);
        if (accessToken == null) {

            return false;
        }
        // The session follows the uri's account: a session of another account is replaced.
        if (getDropboxAPI() == null || !accessToken.equals(getDropboxAPI().getSession().getOAuth2AccessToken())) {
            AndroidAuthSession session = new AndroidAuthSession(appKeys,
                    accessToken);
            DropboxAPI<AndroidAuthSession> dbApi = new DropboxAPI<AndroidAuthSession>(
                    session);
            DropboxApp.getApplication().setmDBApi(dbApi);
        }
        return true;
    }

    /**
     * Returns the application-wide instance, which may have been replaced by an initDropboxAPI
     * call for another account.
     */
    public DropboxAPI<AndroidAuthSession> getDropboxAPI() {
        return DropboxApp.getApplication().getmDBApi();
    }

    /**
     * Appends one NetWorkFile per child of the listed entry, all sharing the given parent id. An
     * entry without contents adds nothing.
     */
    private void parserNetworkDir(DropboxAPI.Entry metadata,
                                  List<NetWorkFile> files, int parent) {
        int contentsLength = 0;
        if (metadata.contents != null) {
            contentsLength = metadata.contents.size();
        }
        NetWorkFile[] file = new NetWorkFile[contentsLength];
        for (int i = 0; i < contentsLength; i++) {
            file[i] = new NetWorkFile();
            parserNetworkFile(metadata.contents.get(i), file[i], parent);
            files.add(file[i]);
        }
    }

    /**
     * Directories get count -1 and isFile 0. Files get count 0, isFile 1, and their size, mime
     * type, hash (stored as the md5) and revision (stored as the file id). The modified date is
     * parsed with an RFC 1123 style pattern, and the final suffix always comes from the file name.
     */
    private void parserNetworkFile(DropboxAPI.Entry metadata,
                                   NetWorkFile file, int parent) {
        if (metadata.isDir) {
            file.setCount(-1);
            file.setIsFile(0);
            file.setSuffix("dir");
            file.setMime("vnd.android.document/directory");
        } else {
            file.setCount(0);
            file.setIsFile(1);
            file.setSize(metadata.bytes);
            file.setMime(metadata.mimeType);
            file.setMd5(metadata.hash);
            file.setFileId(metadata.rev);
        }

        file.setModifiedDate(FileUtils.parseDate(metadata.modified,
                "EEE, dd MMM yyyy kk:mm:ss ZZZZZ"));
        file.setExist(true);
        file.setPath(metadata.path);
        file.setFileName(metadata.fileName());
        file.setParent(parent);
        file.setSuffix(FileUtils.getSuffix(file.getFileName()));
    }

    /**
     * Dispatches by reflection to any method declared in this class that takes (String, Bundle),
     * and casts its result to a Bundle. If no such method exists, or invoking it throws, the call
     * falls through to the base provider's handling.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Method m = DropboxContentProvider.class.getDeclaredMethod(method,
                    String.class, Bundle.class);
            if (m != null)
                return (Bundle) m.invoke(this, arg, extras);
        } catch (NoSuchMethodException | InvocationTargetException
                | IllegalAccessException | NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return super.call(method, arg, extras);
    }

    /**
     * Returns true only for a server error with status 403, which copyFile reads as "target
     * already exists". A partial-file error resets the cancel flag of the bundle's progress task;
     * Bundle.getInt yields 0 when no id was stored.
     */
    private boolean handleDropboxException(DropboxException e, Bundle info) {
        boolean result = false;
        if (e instanceof DropboxServerException
                && ((DropboxServerException) e).error == 403) {
            result = true;
        }

        if (e instanceof DropboxPartialFileException) {
            int progressTaskId = info.getInt("progressTaskId");
            setCopyCancel(progressTaskId, false);
        }
        return result;
    }

    /**
     * Starts with exist set to false, and only a successful metadata parse sets it to true.
     * Callers can therefore check existence on the result after a missing token, a missing file or
     * a network error.
     */
    @Override
    public NetWorkFile getFile(Uri uri) {
        NetWorkFile file = new NetWorkFile();
        file.setExist(false);
        if (!initDropboxAPI(uri.toString())) {
            file.setExist(false);
            return file;
        }
        String desFilePath = buildPath(uri);
        int parent = getParentIdFromUri(uri.toString());
        Log.e("DropboxProvider", "getFile" + desFilePath);
        try {
            parserNetworkFile(getDropboxAPI().metadata(desFilePath,
                    METADATA_FILE_LIMIT, null, false, null), file, parent);
        } catch (DropboxException e) {
            e.printStackTrace();
            Log.e("SyncService", "net Error");
        }

        return file;
    }

    /**
     * Uses try-with-resources so the local file is closed on every path. Returns true only after
     * the overwrite upload completes, with no progress reporting.
     */
    @Override
    public boolean uploadFile(String localFilePath, Uri desUri, long fileSize) {
        boolean flag = false;
        if (!initDropboxAPI(desUri.toString())) {
            return flag;
        }

        try (FileInputStream in = new FileInputStream(
                new File(localFilePath))) {

            String desFilePath = buildPath(desUri);
            Log.e("uploadFile", "srcFilePath=" + localFilePath + " desUri="
                    + desUri + " desPath=" + desFilePath);
            getDropboxAPI().putFileOverwrite(desFilePath, in, fileSize, null);
            flag = true;
        } catch (DropboxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Downloads into the cached file for localFilePath, creating it if it does not exist. The flag
     * starts true and ends false if creating the file returns false or either exception is caught;
     * the output stream is closed by try-with-resources.
     */
    @Override
    public boolean downloadFile(Uri srcUri, String localFilePath, long fileSize) {
        boolean flag = false;
        if (!initDropboxAPI(srcUri.toString())) {
            return flag;
        }
        try {
            flag = true;
            String srcFilePath = buildPath(srcUri);
            File file = GFile.getCachedFile(localFilePath, context);
            if (!file.exists()) {
                flag = file.createNewFile();
            }
            try (GFileOutputStream fos = new GFileOutputStream(file)) {
                getDropboxAPI().getFile(srcFilePath, null, fos, null);
            }
        } catch (DropboxException e) {
            e.printStackTrace();
            Log.e("SyncService", "net Error");
            flag = false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SyncService", "net Error");
            flag = false;
        }

        return flag;
    }


    /**
     * Performs the same server-side move as renameTo but reports the result as a boolean.
     */
    @Override
    public boolean rename(Uri oldUri, Uri newUri) {
        boolean flag = false;
        String oldPath = buildPath(oldUri);
        String newPath = buildPath(newUri);
        if (!initDropboxAPI(oldUri.toString())) {
            return flag;
        }
        try {
            getDropboxAPI().move(oldPath, newPath);
            flag = true;
        } catch (DropboxException e) {
            e.printStackTrace();
            Log.e("SyncService", "net Error");
        }

        return flag;
    }

    /**
     * Keys each child by its path relative to the sync root. Unlike the list-based getFiles, a
     * Dropbox error returns null, so sync code can tell a failed listing from an empty directory.
     */
    @Override
    public ArrayMap<String, NetWorkFile> getFiles(Uri netDirectory, Uri netRoot) {
        ArrayMap<String, NetWorkFile> netWorkFiles = new ArrayMap<String, NetWorkFile>();
        String pathString = buildPath(netDirectory);
        Log.e("DropboxProvider", "getFiles" + pathString + " "
                + netDirectory.toString());
        if (!initDropboxAPI(netDirectory.toString())) {
            return netWorkFiles;
        }
        try {
            parserNetworkDirForSync(getDropboxAPI().metadata(pathString,
                    METADATA_FILE_LIMIT, null, true, null), netWorkFiles, getId(netDirectory),
                    netRoot);
        } catch (DropboxException e) {
            e.printStackTrace();
            netWorkFiles = null;
            return netWorkFiles;
        }
        Log.e("DropboxProvider", "getFilesOver");
        return netWorkFiles;
    }

    /**
     * For a root path "/Sync" and a child path "/Sync/a/b.txt", the key becomes "/a/b.txt";
     * String.replace removes every occurrence of the root path, not only the leading one.
     */
    private void parserNetworkDirForSync(DropboxAPI.Entry metadata,
                                         ArrayMap<String, NetWorkFile> files, int parent, Uri netRoot) {
        int contentsLength = 0;
        if (metadata.contents != null) {
            contentsLength = metadata.contents.size();
        }
        NetWorkFile[] file = new NetWorkFile[contentsLength];
        for (int i = 0; i < contentsLength; i++) {
            file[i] = new NetWorkFile();
            parserNetworkFile(metadata.contents.get(i), file[i], parent);
            files.put(file[i].getPath().replace(buildPath(netRoot), ""),
                    file[i]);
        }
    }

}
