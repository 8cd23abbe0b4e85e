package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the Dropbox Core SDK v1 DropboxAPI and the Dropbox server (neither can be had): the
 * files live in a local store folder, set by the system property "dropbox.store.dir" (default
 * java.io.tmpdir/dropbox-store). Each account is the sub-folder named by its access token; a token
 * is accepted only when that folder exists (sign-in makes it), else 401. Errors carry the status
 * the server gives: 404 no such path, 403 target exists / invalid move, 401 unknown token,
 * 415 not a decodable image, 507 over quota ("dropbox.quota", bytes, default 2 GiB). An upload
 * is written to a temporary "put*.part" file in the store folder and moved into place when whole.
 * The account's display name is "dropbox.user.name" (default "Dropbox User").
 */
public class DropboxAPI<S extends AndroidAuthSession> {
    private static final int CHUNK = 16384;
    private final S s;

    public DropboxAPI(S session) {
        s = session;
    }

    public S getSession() {
        return s;
    }

    /** The folder that holds the account of the given token. */
    public static File accountFolder(String token) {
        return new File(System.getProperty("dropbox.store.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-store").getPath()), token);
    }

    /** Account info computed from the account's folder. */
    public Account accountInfo() throws DropboxException {
        File r = root();
        long uid = s.getOAuth2AccessToken().hashCode() & 0x7fffffffL;
        return new Account(System.getProperty("dropbox.user.name", "Dropbox User"),
                "user" + uid + "@localhost", quota(), used(r), 0, uid);
    }

    /** Reads a file. */
    public InputStream getFileStream(String path, String rev) throws DropboxException {
        try {
            // The SDK returns a DropboxInputStream carrying the file's info; this returns a plain
            // FileInputStream.
            return new FileInputStream(file(path, rev));
        } catch (FileNotFoundException ex) {
            throw new DropboxServerException(404, "Not Found");
        }
    }

    /** Writes a file (overwriting), making missing parent folders. */
    public Entry putFileOverwrite(String path, InputStream in, long length, ProgressListener listener)
            throws DropboxException {
        String p = norm(path);
        File f = new File(root(), p), tmp = null;
        if (f.isDirectory() || !f.getParentFile().isDirectory() && !f.getParentFile().mkdirs()) {
            throw new DropboxServerException(403, "Forbidden: a folder or file is in the way");
        }
        if (length > quota() - used(root()) + (f.isFile() ? f.length() : 0)) {
            throw new DropboxServerException(507, "Insufficient Storage");
        }
        try {
            tmp = File.createTempFile("put", ".part", root().getParentFile());
            try (OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out, length, listener);
            }
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new DropboxException(ex);
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
        return entry(p, f, false);
    }

    /** Metadata of a path; with list, a folder's entry holds its children. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        // fileLimit and hash are ignored here; the SDK answers 304 when hash matches and 406 when
        // a listing exceeds fileLimit.
        String p = norm(path);
        return entry(p, file(p, rev), list);
    }

    /** Makes a folder (and missing parents). */
    public Entry createFolder(String path) throws DropboxException {
        String p = norm(path);
        File f = new File(root(), p);
        if (f.exists() || !f.mkdirs()) {
            throw new DropboxServerException(403, "Forbidden: there is already a file or folder at " + p);
        }
        return entry(p, f, false);
    }

    /** Deletes a file or a folder with all it holds. */
    public void delete(String path) throws DropboxException {
        File f = file(path, null);
        if (norm(path).equals("/")) {
            throw new DropboxServerException(403, "Forbidden: the root cannot be deleted");
        }
        delete(f);
    }

    /** Moves a file or folder. */
    public Entry move(String from, String to) throws DropboxException {
        String p = norm(to);
        File src = file(from, null), d = target(norm(from), p);
        try {
            Files.move(src.toPath(), d.toPath());
        } catch (IOException ex) {
            throw new DropboxException(ex);
        }
        return entry(p, d, false);
    }

    /** Copies a file or folder. */
    public Entry copy(String from, String to) throws DropboxException {
        String p = norm(to);
        File src = file(from, null), d = target(norm(from), p);
        try {
            copy(src, d);
        } catch (IOException ex) {
            throw new DropboxException(ex);
        }
        return entry(p, d, false);
    }

    /** Writes a file into out. */
    public DropboxFileInfo getFile(String path, String rev, OutputStream out, ProgressListener listener)
            throws DropboxException {
        String p = norm(path);
        File f = file(p, rev);
        try (InputStream in = getFileStream(p, rev)) {
            copy(in, out, f.length(), listener);
        } catch (IOException ex) {
            throw new DropboxException(ex);
        }
        return new DropboxFileInfo(entry(p, f, false));
    }

    /** Writes a thumbnail of an image file into out: scaled to fit the size, in the format. */
    public DropboxFileInfo getThumbnail(String path, OutputStream out, ThumbSize size, ThumbFormat format,
            ProgressListener listener)
            throws DropboxException {
        String p = norm(path);
        File f = file(p, null);
        if (f.isDirectory() || !mime(f.getName()).startsWith("image/")) {
            throw new DropboxServerException(404, "Not Found: no thumbnail for " + p);
        }
        Bitmap bm = BitmapFactory.decodeFile(f.getPath());
        if (bm == null) {
            throw new DropboxServerException(415, "Unsupported Media Type");
        }
        float k = Math.min(1f, Math.min((float) size.w / bm.getWidth(), (float) size.h / bm.getHeight()));
        bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * k)),
                Math.max(1, Math.round(bm.getHeight() * k)), true);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.valueOf(format.name()), 90, b);
        copy(new ByteArrayInputStream(b.toByteArray()), out, b.size(), listener);
        return new DropboxFileInfo(entry(p, f, false));
    }

    private File root() throws DropboxException {
        String t = s.getOAuth2AccessToken();
        if (t == null || !t.matches("[\\w-]+") || !accountFolder(t).isDirectory()) {
            throw new DropboxServerException(401, "Unauthorized: unknown access token");
        }
        return accountFolder(t);
    }

    /** "/a/b" form of a path ("/" for the root). */
    private static String norm(String path) throws DropboxException {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                throw new DropboxServerException(400, "Bad Request: " + path);
            }
            if (!part.isEmpty() && !part.equals(".")) {
                b.append('/').append(part);
            }
        }
        return b.length() == 0 ? "/" : b.toString();
    }

    /** An existing path, at the revision given (null: the latest, the only one kept). */
    private File file(String path, String rev) throws DropboxException {
        File f = new File(root(), norm(path));
        if (!f.exists() || rev != null && !rev.equals(rev(f))) {
            throw new DropboxServerException(404, "Not Found: " + path);
        }
        return f;
    }

    /** A free copy/move target outside from, with its parent folders made. */
    private File target(String from, String to) throws DropboxException {
        File d = new File(root(), to);
        if (d.exists() || from.equals("/") || (to + "/").startsWith(from + "/")
                || !d.getParentFile().isDirectory() && !d.getParentFile().mkdirs()) {
            throw new DropboxServerException(403, "Forbidden: invalid copy or move to " + to);
        }
        return d;
    }

    private Entry entry(String p, File f, boolean list) throws DropboxException {
        Entry r = new Entry();
        r.path = p;
        r.isDir = f.isDirectory();
        r.bytes = r.isDir ? 0 : f.length();
        r.mimeType = r.isDir ? null : mime(f.getName());
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        r.modified = df.format(new Date(f.lastModified()));
        r.rev = rev(f);
        File[] kids = r.isDir ? f.listFiles() : new File[] {f};
        Arrays.sort(kids);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (File k : kids) {
                md.update((k.getName() + '/' + (k.isDirectory() ? 0 : k.length()) + '/' + k.lastModified() + '\n')
                        .getBytes("UTF-8"));
            }
            r.hash = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException | IOException ex) {
            throw new DropboxException(ex);
        }
        if (list && r.isDir) {
            r.contents = new ArrayList<Entry>();
            for (File k : kids) {
                r.contents.add(entry((p.equals("/") ? "" : p) + "/" + k.getName(), k, false));
            }
        }
        return r;
    }

    private static String rev(File f) {
        return Long.toHexString(f.lastModified()) + Long.toHexString(f.isDirectory() ? 0 : f.length());
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        m = m != null ? m : URLConnection.guessContentTypeFromName(name);
        return m != null ? m : "application/octet-stream";
    }

    private static long quota() {
        return Long.getLong("dropbox.quota", 2L << 30);
    }

    private static long used(File f) {
        long n = f.isFile() ? f.length() : 0;
        File[] kids = f.listFiles();
        for (int k = 0; kids != null && k < kids.length; k++) {
            n += used(kids[k]);
        }
        return n;
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        for (int k = 0; kids != null && k < kids.length; k++) {
            delete(kids[k]);
        }
        f.delete();
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            for (File k : src.listFiles()) {
                copy(k, new File(dst, k.getName()));
            }
        } else {
            Files.copy(src.toPath(), dst.toPath());
        }
    }

    /**
     * Moves up to length bytes (all, if negative), telling the listener after each chunk. A stream
     * that fails midway (the caller closed it to cancel) gives DropboxPartialFileException.
     */
    private static long copy(InputStream in, OutputStream out, long length, ProgressListener listener)
            throws DropboxPartialFileException {
        byte[] buf = new byte[CHUNK];
        long done = 0;
        try {
            for (int n; done != length
                    && (n = in.read(buf, 0, (int) (length < 0 ? CHUNK : Math.min(CHUNK, length - done)))) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, length);
                }
            }
        } catch (IOException ex) {
            throw new DropboxPartialFileException(done);
        }
        return done;
    }

    /** Account info: quotaNormal is the bytes used, quotaShared the shared bytes. */
    public static class Account {
        public final String displayName;
        public final String email;
        public final long quota;
        public final long quotaNormal;
        public final long quotaShared;
        public final long uid;

        Account(String displayName, String email, long quota, long quotaNormal, long quotaShared, long uid) {
            this.displayName = displayName;
            this.email = email;
            this.quota = quota;
            this.quotaNormal = quotaNormal;
            this.quotaShared = quotaShared;
            this.uid = uid;
        }
    }

    /** A file's or folder's metadata; modified is in "EEE, dd MMM yyyy kk:mm:ss ZZZZZ" form. */
    public static class Entry {
        public long bytes;
        public String hash;
        public boolean isDir;
        public String modified;
        public String path;
        public String mimeType;
        public String rev;
        /** The children, when a folder was listed. */
        public List<Entry> contents;

        /** The last part of the path. */
        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** What a download fetched: the file's entry. */
    public static final class DropboxFileInfo {
        public final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }
    }

    public enum ThumbSize {
        ICON_256x256(256, 256);

        final int w;
        final int h;

        ThumbSize(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum ThumbFormat {
        JPEG
    }
}
