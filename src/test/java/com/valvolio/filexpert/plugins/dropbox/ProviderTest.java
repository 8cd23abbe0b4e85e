/*
 * Tests the file and account content providers against a local store folder. setUp points the
 * store at a temporary folder, writes files under the folders of two tokens, registers an account
 * for each, and sets up the provider. The tests then call query, insert, update, delete and call
 * through the ContentResolver, using URIs of the form prefix/accountId/path, and check the files
 * on disk. The selection "parent" lists a folder's children. The "_data" value carries a source,
 * either a provider URI or a local path.
 */
package com.valvolio.filexpert.plugins.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.dropbox.client2.DropboxAPI;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Each test gets a fresh folder. setUp points the store there, so tests never see each other's
     * files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These initializers run for each test instance, after Robolectric has created the
     * application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver cr = app.getContentResolver();
    File a, b;
    int idA, idB;

    static void write(File f, byte[] data) throws Exception {
        // mkdirs creates any missing parent folders, such as docs.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
    }

    /**
     * This decodes with the default charset. The test data is plain ASCII.
     */
    static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

    /**
     * Inserts a user row and returns its _id, read from the cursor as returned without moving it.
     * The token may be null, as one test needs.
     */
    static int account(String name, String token) {
        DropboxUserTable t = new DropboxUserTable(RuntimeEnvironment.getApplication());
        t.insertUserInfo(name, token);
        Cursor c = t.queryInfoByAccount(name);
        return c.getInt(c.getColumnIndex("_id"));
    }

    /**
     * For example, id 3 and "/docs" give URI_PREFIX followed by "/3/docs".
     */
    static Uri u(int id, String path) {
        return Uri.parse(DropboxContentProviderContract.URI_PREFIX + "/" + id + path);
    }

    /**
     * toString lets either a provider URI or a local File be passed. A File gives its path.
     */
    static ContentValues data(Object v) {
        ContentValues cv = new ContentValues();
        cv.put("_data", v.toString());
        return cv;
    }

    /**
     * Joins the "title" of every row, each followed by ';'. For example, two rows give
     * "a.txt;b.txt;", and an empty cursor gives "".
     */
    static String titles(Cursor c) {
        StringBuilder s = new StringBuilder();
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) s.append(c.getString(c.getColumnIndex("title"))).append(';');
        return s.toString();
    }

    @Before
    public void setUp() throws Exception {
        // The property has to be set before accountFolder is called, so the folders land in the
        // temporary directory.
        System.setProperty("dropbox.store.dir", tmp.getRoot().getPath());
        a = DropboxAPI.accountFolder("tokA");
        b = DropboxAPI.accountFolder("tokB");
        write(new File(a, "docs/a.txt"), "hello".getBytes());
        write(new File(a, "docs/b.txt"), "world!!".getBytes());
        write(new File(a, "zeta.txt"), "z".getBytes());
        write(new File(b, "only-b.txt"), "b".getBytes());
        // A 600 by 300 picture gives the thumbnail test something wider than the expected
        // thumbnail width.
        Bitmap bm = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(new File(a, "pic.png"))) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        idA = account("a-1", "tokA");
        idB = account("b-2", "tokB");
        // The provider is set up only after both accounts exist.
        Robolectric.setupContentProvider(DropboxContentProvider.class);
    }

    @Test
    public void listCachesEntriesUnderTheFolderRowInSortOrder() {
        // "title desc" sorts descending, so zeta.txt comes before pic.png, which comes before
        // docs.
        assertEquals("zeta.txt;pic.png;docs;", titles(cr.query(u(idA, "/"), null, "parent", null, "title desc")));
        // With no selection, the query returns the row of the path itself rather than its
        // children.
        Cursor root = cr.query(u(idA, "/"), null, null, null, null);
        Cursor docs = cr.query(u(idA, "/docs"), null, null, null, null);
        // The docs row's parent equals the root row's _id, so listing links the cached rows into a
        // tree.
        assertEquals(root.getInt(root.getColumnIndex("_id")), docs.getInt(docs.getColumnIndex("parent")));
        Cursor c = cr.query(u(idA, "/docs"), null, "parent", null, "title");
        assertEquals("a.txt;b.txt;", titles(c));
        c.moveToFirst();
        assertEquals(docs.getInt(docs.getColumnIndex("_id")), c.getInt(c.getColumnIndex("parent")));
        // Account B lists only its own folder, not A's files.
        assertEquals("only-b.txt;", titles(cr.query(u(idB, "/"), null, "parent", null, null)));
        Cursor b = cr.query(u(idA, "/docs/b.txt"), null, null, null, null);
        // "world!!" is 7 bytes.
        assertEquals(7, b.getLong(b.getColumnIndex("_size")));
        // The argument names the file as "/id/path", without the URI prefix.
        Bundle info = cr.call(u(idA, "/"), "getFileInfo", "/" + idA + "/docs/b.txt", null);
        assertEquals("text/plain", info.getString("pluginMimeType"));
        assertEquals(7, info.getLong("pluginFileSize"));
        assertTrue(cr.call(u(idA, "/"), "getProviderCapList", null, null).getBoolean("has_account"));
        Cursor id = cr.query(u(idA, "/"), null, "QueryContentProviderId", null, null);
        assertTrue(id.moveToFirst());
        // The first column is compared with the constant exactly as written.
        assertEquals(0x1003, id.getInt(0));
    }

    @Test
    public void mkdirRenameCopyDelete() throws Exception {
        // An insert with no values creates a folder. The second insert on the same path returns
        // null because the folder already exists.
        assertNotNull(cr.insert(u(idA, "/new"), null));
        assertTrue(new File(a, "new").isDirectory());
        assertNull(cr.insert(u(idA, "/new"), null));
        // An update whose _data is another URI moves the file. The count is 1, and the source no
        // longer exists.
        assertEquals(1, cr.update(u(idA, "/zeta.txt"), data(u(idA, "/new/z.txt")), null, null));
        assertEquals("z", read(new File(a, "new/z.txt")));
        assertFalse(new File(a, "zeta.txt").exists());
        // An insert whose _data is a provider URI copies that file. The next copy overwrites the
        // existing b.txt.
        assertNotNull(cr.insert(u(idA, "/new/c.txt"), data(u(idA, "/docs/a.txt"))));
        assertEquals("hello", read(new File(a, "new/c.txt")));
        assertNotNull(cr.insert(u(idA, "/docs/b.txt"), data(u(idA, "/docs/a.txt"))));
        assertEquals("hello", read(new File(a, "docs/b.txt")));
        // Lists /new so its rows are cached before the deletes inside it.
        cr.query(u(idA, "/new"), null, "parent", null, null);
        assertEquals(1, cr.delete(u(idA, "/new/c.txt"), null, null));
        // Deleting a folder removes its whole tree on disk and counts as one row.
        assertEquals(1, cr.delete(u(idA, "/docs"), null, null));
        assertFalse(new File(a, "docs").exists());
        // After the delete, the listing shows only z.txt, so c.txt's row is gone as well.
        assertEquals("z.txt;", titles(cr.query(u(idA, "/new"), null, "parent", null, null)));
        assertEquals(0, cr.delete(u(idA, "/nope"), null, null));
        assertEquals(0, cr.delete(u(idA, "/"), null, null)); // the root is refused
        // The refused root delete leaves the account's files in place.
        assertTrue(new File(a, "new/z.txt").exists());
        // Missing paths fail in each operation: a listing returns null, a copy from a missing
        // source returns null, and a move of a missing file counts 0.
        assertNull(cr.query(u(idA, "/nope"), null, "parent", null, null));
        assertNull(cr.insert(u(idA, "/x.txt"), data(u(idA, "/nope"))));
        assertEquals(0, cr.update(u(idA, "/nope"), data(u(idA, "/y")), null, null));
    }

    /**
     * Calls downloadFile with the local target path as the argument. The extras carry the source
     * URI, the thumbnail choice and the progress task id.
     */
    Bundle download(String path, String local, boolean thumb, int task) {
        Bundle x = new Bundle();
        x.putString("uri", u(idA, path).toString());
        x.putBoolean("isThumb", thumb);
        x.putInt("progressTaskId", task);
        return cr.call(u(idA, "/"), "downloadFile", local, x);
    }

    @Test
    public void uploadWithProgressDownloadThumbnailAndCancel() throws Exception {
        File local = tmp.newFile("up.bin");
        // 40000 zero bytes are uploaded from a local path, and progress task id 8 tags the
        // broadcasts this upload sends.
        write(local, new byte[40000]);
        ContentValues cv = data(local);
        cv.put("progressTaskId", 8);
        assertNotNull(cr.insert(u(idA, "/up.bin"), cv));
        assertEquals(40000, new File(a, "up.bin").length());
        boolean progress = false;
        // Checks every broadcast sent so far for a copy_update that carries task id 8.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            progress |= "copy_update".equals(i.getAction()) && i.getIntExtra("progressTaskId", 0) == 8;
        assertTrue(progress);

        File got = new File(tmp.getRoot(), "got.txt");
        assertTrue(download("/docs/a.txt", got.getPath(), false, 0).getBoolean("result"));
        assertEquals("hello", read(got));
        File thumb = new File(tmp.getRoot(), "thumb.jpg");
        assertTrue(download("/pic.png", thumb.getPath(), true, 0).getBoolean("result"));
        // The thumbnail of the 600-pixel-wide picture comes out 256 pixels wide.
        assertEquals(256, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
        assertFalse(download("/nope.txt", got.getPath(), false, 0).getBoolean("result"));
        // got.txt existed from the earlier download, so a failed download also removes the local
        // target.
        assertFalse(got.exists());

        // The cancel for task 9 is sent before the upload. Idling the main looper delivers it to
        // the receivers first.
        app.sendBroadcast(new Intent("copy_cancel").putExtra("progressTaskId", 9));
        shadowOf(Looper.getMainLooper()).idle();
        cv.put("progressTaskId", 9);
        // The upload tagged 9 is refused and leaves no file behind.
        assertNull(cr.insert(u(idA, "/cancelled.bin"), cv));
        assertFalse(new File(a, "cancelled.bin").exists());
        // The same id succeeds on the next try, so one cancel stops only one transfer.
        assertNotNull(cr.insert(u(idA, "/again.bin"), cv));
    }

    @Test
    public void accountWithoutTokenFailsAndAccountDeleteDropsItsRows() {
        // This account has no token. The provider then returns null for both a listing and a
        // folder creation.
        int none = account("c-3", null);
        assertNull(cr.query(u(none, "/"), null, "parent", null, null));
        assertNull(cr.insert(u(none, "/d"), null));
        assertFalse(new File(a, "d").exists());

        // Caches rows of A's root, so the last assertion can show that deleting the account drops
        // them.
        cr.query(u(idA, "/"), null, "parent", null, null);
        Robolectric.setupContentProvider(DropboxAccountProvider.class);
        Uri accounts = Uri.parse(DropboxAccountContentProviderContract.URI_PREFIX);
        // The projection aliases the account column as title, so titles can read it.
        String[] name = {"account as title"};
        assertTrue(titles(cr.query(accounts, name, null, null, "account")).matches(".*a-1;.*b-2;.*c-3;.*"));
        assertEquals(1, cr.delete(accounts, "_id = ?", new String[]{"" + idA}));
        // The negative lookahead requires that a-1 no longer appears, while b-2 and c-3 remain.
        assertTrue(titles(cr.query(accounts, name, null, null, "account")).matches("(?!.*a-1;).*b-2;.*c-3;.*"));
        assertEquals(0, new com.valvolio.filexpert.plugins.dropbox.model.DropboxFileTable(app)
                .queryFileInfo(idA, "/zeta.txt").getCount());
    }
}
