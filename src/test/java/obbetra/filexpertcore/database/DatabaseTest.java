/*
 * Tests of the app database helper and the DatabaseTable base class against Robolectric's SQLite.
 * The helper is checked on a fresh install, on upgrades from hand-built version 10 and version 14
 * files, and for its final version of 16. table wraps an open database in an anonymous
 * DatabaseTable that names one table, so the insert, batch insert, replace, update and
 * path-rewrite methods can be called directly. rows dumps query results as comma-joined columns
 * with ';' after each row.
 */
package obbetra.filexpertcore.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import obbetra.filexpertcore.StringRes;
import obbetra.filexpertcore.database.helper.FileExpertDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "," : "").append(c.getString(i));
                b.append(';');
            }
        }
        return b.toString();
    }

    /**
     * Its instance initializer assigns the inherited db field before the table is used.
     */
    private DatabaseTable table(final SQLiteDatabase d, final String name) {
        return new DatabaseTable() {
            { db = d; }
            @Override protected String getTableName() { return name; }
        };
    }

    @Test
    public void newInstallCreatesTables() {
        SQLiteDatabase db = new FileExpertDbHelper(ctx).getWritableDatabase();
        String t = rows(db, "select name from sqlite_master where type='table' order by name");
        for (String n : new String[]{"favorite", "label", "label_file", "sync_setting", "setting", "statistics"})
            assertTrue(n, t.contains(n + ";"));
        assertEquals(16, db.getVersion());
    }

    @Test
    public void version10RowsMoveToNewTables() throws Exception {
        File f = new File(ctx.getFilesDir(), "doc.txt");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[7]); }
        String work = ctx.getString(StringRes.fe_exist_work);
        // The old file is written at the path the helper opens, so the helper finds version 10 and
        // runs its upgrade.
        File dbFile = ctx.getDatabasePath("FileExpert.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("create table bookmark(_id integer primary key,path TEXT)");
        old.execSQL("create table tag(_id integer primary key,name TEXT)");
        old.execSQL("create table tag_file(_id integer primary key,path TEXT,tag_id INTEGER)");
        old.execSQL("create table cloud(_id integer primary key)");
        // One bookmark points to a real 7-byte file and one to '/'; the second tag is linked to
        // that file.
        old.execSQL("insert into bookmark(path) values (?),('/')", new Object[]{f.getPath()});
        old.execSQL("insert into tag(name) values (?),(?)", new Object[]{work, "mine"});
        old.execSQL("insert into tag_file(path,tag_id) values (?,2)", new Object[]{f.getPath()});
        old.setVersion(10);
        old.close();

        SQLiteDatabase db = new FileExpertDbHelper(ctx).getWritableDatabase();
        assertEquals(16, db.getVersion());
        String p = f.getPath();
        // The migrated favorite gets the file name, size 7, is_file 1, and as parent the hash code
        // of its parent folder's path; the '/' bookmark gets parent 0.
        assertEquals(p + ",doc.txt,7,1," + f.getParent().hashCode() + ";", rows(db, "select _data,title,_size,is_file,parent from favorite where _data != '/'"));
        assertEquals("0;", rows(db, "select parent from favorite where _data = '/'"));
        // The tag whose name equals the fe_exist_work string becomes labelType fe_work_name with
        // color 5; the other tag keeps its name and gets color 2.
        assertEquals("1,fe_work_name,5;2,mine,2;", rows(db, "select _id,labelType,labelColor from label"));
        // tag_id 2 carries over as labelId 2, along with the file's name and size.
        assertEquals(p + ",doc.txt,7,2;", rows(db, "select _data,title,_size,labelId from label_file"));
        // The old tables and any bookmark_temp table are gone after the upgrade.
        assertEquals("", rows(db, "select name from sqlite_master where name in ('bookmark','tag','tag_file','cloud','bookmark_temp')"));
    }

    @Test
    public void version14GetsTheVersion15Tables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("FileExpert.db"), null);
        old.setVersion(14);
        old.close();
        SQLiteDatabase db = new FileExpertDbHelper(ctx).getWritableDatabase();
        // The empty version 14 file gains only these tables, not the favorite or label tables that
        // a fresh install has.
        assertEquals("android_metadata;file_analysis;main_customer;recommend;sync_setting;", rows(db, "select name from sqlite_master where type='table' order by name"));
    }

    @Test
    public void insertsReplacesAndUpdates() {
        DatabaseTable t = table(new FileExpertDbHelper(ctx).getWritableDatabase(), "apps");
        // Rows get their _id in insert order: /a is 1, /b is 2, /c is 3.
        t.batchInsert(new String[]{"_data", "title"}, Arrays.asList(new Object[]{"/a", "A"}, new Object[]{"/b", "B"}));
        t.insert(new String[]{"_data", "title"}, new Object[]{"/c", "C"});
        ContentValues v = new ContentValues();
        v.put("_data", "/a");
        v.put("title", "A2");
        // After replace, /a appears after /c in _id order with title A2, and the old /a row is
        // gone.
        t.replace(v);
        v = new ContentValues();
        v.put("title", "B2");
        // update returns the number of rows changed, 1 here.
        assertEquals(1, t.update(v, "_data = ?", new String[]{"/b"}));
        assertEquals("/b,B2;/c,C;/a,A2;", rows(t.db, "select _data,title from apps order by _id"));
    }

    @Test
    public void pathRewriteMovesFolderRows() {
        DatabaseTable t = table(new FileExpertDbHelper(ctx).getWritableDatabase(), "favorite");
        for (String p : new String[]{"/s/old", "/s/old/x.txt", "/s/other/y"}) {
            ContentValues v = new ContentValues();
            v.put("_data", p);
            v.put("title", t.getFileName(p));
            t.insert(v);
        }
        // update(newPath, oldPath, newTitle) renames the folder row and rewrites the prefix of
        // rows inside it; /s/other/y is not touched.
        t.update("/s/new", "/s/old", "new");
        assertEquals("/s/new,new;/s/new/x.txt,x.txt;/s/other/y,y;", rows(t.db, "select _data,title from favorite order by _id"));
        // updateInsidePath swaps the /s/ prefix of the named column in every row beneath it, and
        // titles stay as they were.
        t.updateInsidePath("_data", "/s/", "/t/");
        assertEquals("/t/new;/t/new/x.txt;/t/other/y;", rows(t.db, "select _data from favorite order by _id"));
    }

    @Test
    public void renameLeavesSiblingsAndRowsOfTheSameTitle() {
        DatabaseTable t = table(new FileExpertDbHelper(ctx).getWritableDatabase(), "favorite");
        t.insert(new String[]{"_data", "title"}, new Object[]{"/s/old", "old"});
        t.insert(new String[]{"_data", "title"}, new Object[]{"/s/old2/x", "x"});
        t.insert(new String[]{"_data", "title"}, new Object[]{"/t/old", "old"});
        t.insert(new String[]{"_data", "title"}, new Object[]{"/t/x", "x"});
        // /s/old2/x shares the text prefix /s/old but is not inside that folder, and /t/old shares
        // the title old; both stay as they were.
        t.update("/s/new", "/s/old", "new");
        // The four-argument form also takes the old title, and only /t/x changes.
        t.update("/t/y", "/t/x", "x", "y");
        assertEquals("/s/new,new;/s/old2/x,x;/t/old,old;/t/y,y;", rows(t.db, "select _data,title from favorite order by _id"));
    }
}
