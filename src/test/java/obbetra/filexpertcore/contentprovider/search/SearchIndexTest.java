/*
 * Tests of the local search index that SQLEngine builds on a worker thread. file creates a
 * zero-filled file of a given size under a temporary root. worker reads the engine's private
 * thread1 field by reflection, and index starts indexing and joins that thread for up to 10
 * seconds. rows dumps chosen columns of the search table ordered by _data, and reports counts
 * index-finished broadcasts. The tests check batched writes, skipped top-level folders, the
 * contents of rows, and that start and stop empty the table.
 */
package obbetra.filexpertcore.contentprovider.search;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import obbetra.filexpertcore.contentprovider.search.search_engine.engines.local.SQLEngine;
import obbetra.filexpertcore.database.helper.table.FileTable;
import obbetra.filexpertcore.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[size]); }
        return f;
    }

    private static Thread worker(SQLEngine e) throws Exception {
        Field f = SQLEngine.class.getDeclaredField("thread1");
        f.setAccessible(true);
        return (Thread) f.get(e);
    }

    private static void index(SQLEngine e, File root) throws Exception {
        e.indexFiles(root);
        // A join with a timeout returns even if the worker is still running, so later assertions
        // would then see a partial index.
        worker(e).join(10000);
    }

    private static String rows(String cols) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = FileTable.getInstance().query("select " + cols + " from search order by _data")) {
            while (c.moveToNext()) {
                // Each row renders as comma-joined columns ending in ';', for example a.txt,5,1,0;
                // for one row.
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "," : "").append(c.getString(i));
                b.append(';');
            }
        }
        return b.toString();
    }

    private static int reports() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (FileUtils.ACTION_INDEX_FINISHED.equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void aFullFolderIsWrittenBeforeTheWalkEnds() throws Exception {
        for (int i = 0; i < 30; i++) file("d/f" + i, 0);
        file("d/z/g", 0);
        SQLEngine e = SQLEngine.getInstance();
        e.onstart();
        e.indexFiles(tmp.getRoot());
        boolean batch = false;
        // 32 rows is every entry except g: d, its 30 files, and z. Seeing that count while the
        // worker is still alive shows that a folder's batch is written before the walk ends. The
        // final count of 33 adds g.
        for (Thread t = worker(e); t.isAlive(); ) batch |= rows("count(*)").equals("32;");
        assertTrue(batch);
        assertEquals("33;", rows("count(*)"));
    }

    @Test
    public void indexOfAPlainFileWritesNothing() throws Exception {
        SQLEngine e = SQLEngine.getInstance();
        e.onstart();
        // Indexing a plain file rather than a folder leaves the table empty.
        e.indexFiles(file("p.txt", 1));
        assertEquals("", rows("title"));
    }

    @Test
    public void indexWritesTreeLeavingBlacklistedTopFolders() throws Exception {
        File root = tmp.getRoot();
        File a = file("a.txt", 5);
        file("Android/x.txt", 1);
        file("LOST.DIR/y", 1);
        file("sub/android/c", 2);
        for (int i = 0; i < 6; i++) file("sub/e" + i, i);
        SQLEngine e = SQLEngine.getInstance();
        e.onstart();
        index(e, root);

        String r = rows("title,_size,is_file,_count");
        // The top-level Android and LOST.DIR folders are skipped, but the nested android folder is
        // kept. Folders have size 0, is_file 0 and _count -1; files have is_file 1 and _count 0.
        assertEquals("a.txt,5,1,0;sub,0,0,-1;android,0,0,-1;c,2,1,0;e0,0,1,0;e1,1,1,0;e2,2,1,0;e3,3,1,0;e4,4,1,0;e5,5,1,0;", r);
        String p = root.getPath();
        // Splitting on the lookbehind keeps each ';' with its row, so element 0 is the first row,
        // a.txt.
        assertEquals(p + "/a.txt," + a.lastModified() + ";", rows("_data,date_modified").split("(?<=;)")[0]);
        assertFalse(rows("_data").contains("x.txt"));
        assertEquals(1, reports());
    }

    @Test
    public void startAndStopClearTheIndex() throws Exception {
        file("d/f", 1);
        SQLEngine e = SQLEngine.getInstance();
        index(e, tmp.getRoot());
        assertTrue(rows("title").contains("f;"));
        // Indexing without onstart still fills the table; onstart then empties it.
        e.onstart();
        assertEquals("", rows("title"));
        index(e, tmp.getRoot());
        assertEquals("d;f;", rows("title"));
        // One finished broadcast is sent per completed index run, two in this test.
        assertEquals(2, reports());
        // stopSearch also empties the table.
        e.stopSearch();
        assertEquals("", rows("title"));
    }
}
