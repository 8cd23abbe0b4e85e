/*
 * Indexes a file tree into a database table. It starts from the direct children of a chosen
 * folder, then walks deeper on a worker thread. indexFiles writes the first level, skips
 * blacklisted names and seeds a shared queue with its directories. indexFilesMethod then keeps
 * polling that queue, records each child and queues each subfolder, so folders are visited
 * breadth-first. Rows reach the table in batches, and FileUtils.onIndexFinished is called when a
 * worker finishes draining. stopSearch empties the queue so the workers stop at their next check,
 * then clears and releases the table.
 */
package obbetra.filexpertcore.contentprovider.search.search_engine.engines.local;

import android.content.ContentValues;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpertcore.database.helper.table.FileTable;
import obbetra.filexpertcore.contentprovider.search.search_engine.SearchEngine;
import obbetra.filexpertcore.utils.FileUtils;

/**
 * 搜索引擎：索引所有文件到数据表
 *
 */
public class SQLEngine extends LocalEngineBase implements SearchEngine {

    /**
     * Created lazily by getInstance, so every caller shares the same queue, flags and worker
     * threads.
     */
    private static SQLEngine instance = null;
    private static FileTable dataTable = null;
    private Thread thread1;
    private Thread thread2;
    /**
     * Folders waiting to be listed: isQualified fills it and indexFilesMethod drains it. It is a
     * concurrent queue so more than one worker can poll it at once.
     */
    ConcurrentLinkedQueue<File> qualifiedFileQueue = new ConcurrentLinkedQueue<File>();
    /**
     * indexFiles resets it before each run, and the worker that calls onIndexFinished sets it.
     */
    boolean indexFinishedReported = false;
    AtomicBoolean thread1Finish = new AtomicBoolean();
    AtomicBoolean thread2Finish = new AtomicBoolean();

    private SQLEngine() {
        if (dataTable == null) {
            dataTable = FileTable.getInstance();
        }
    }

    public static SQLEngine getInstance() {
        if (instance == null) {
            instance = new SQLEngine();
        }
        return instance;
    }

    private void indexFilesThread1() {
        thread1 = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    indexFilesMethod();
                    // This worker reports completion as soon as its own drain ends, without
                    // waiting for thread2.
                    thread1Finish.set(true);
                    // indexFinishedReported is a plain boolean, so this check-then-set is not
                    // atomic between the two workers.
                    if (thread1Finish.get() && !indexFinishedReported) {
                        indexFinishedReported = true;
                        FileUtils.onIndexFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread1.start();
    }

    private void indexFilesThread2() {
        thread2 = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    indexFilesMethod();
                    thread2Finish.set(true);
                    // This worker reports only when thread1 has also finished.
                    if (thread1Finish.get() && thread2Finish.get() && !indexFinishedReported) {
                        indexFinishedReported = true;
                        FileUtils.onIndexFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread2.start();
    }

    /**
     * Loops until the queue is seen empty. A folder whose listFiles returns null or an empty array
     * adds no rows.
     */
    final void indexFilesMethod() {
        List<ContentValues> vList = new ArrayList<ContentValues>();
        while (!qualifiedFileQueue.isEmpty()) {
            File file = qualifiedFileQueue.poll();
            if (file != null) {
                File[] childFiles = file.listFiles();
                if ((childFiles != null && childFiles.length != 0)) {
                    int length = childFiles.length;
                    int i = 0;
                    // Between the two loops every child is visited once. With 20 children, 20 / 4
                    // = 5, so this loop runs for i = 0 and 4 and covers indexes 0 to 7, and the
                    // tail loop covers 8 to 19.
                    for (; i < length / 4; i += 4) {
                        if (isQualified(childFiles[i], qualifiedFileQueue)) {
                            vList.add(getFileContent(childFiles[i]));
                        }

                        if (isQualified(childFiles[i + 1], qualifiedFileQueue)) {
                            vList.add(getFileContent(childFiles[i + 1]));
                        }

                        if (isQualified(childFiles[i + 2], qualifiedFileQueue)) {
                            vList.add(getFileContent(childFiles[i + 2]));
                        }

                        if (isQualified(childFiles[i + 3], qualifiedFileQueue)) {
                            vList.add(getFileContent(childFiles[i + 3]));
                        }
                    }
                    for (; i < length; ++i) {
                        if (isQualified(childFiles[i], qualifiedFileQueue)) {
                            vList.add(getFileContent(childFiles[i]));
                        }
                    }
                    // Rows are flushed once 24 or more are pending after a folder. A smaller count
                    // carries over, and the final flush after the loop writes the remainder.
                    if (vList.size() >= 24) {
                        dataTable.batchInsert(vList);
                        vList.clear();
                        try {
                            // The pause follows each flush. An interrupt from stopSearch only cuts
                            // this sleep short; the exception is printed and the loop goes on.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }
        // Writes the rows still pending when the queue runs empty.
        if (!vList.isEmpty()) {
            dataTable.batchInsert(vList);
        }
    }

    @Override
    public void indexFiles(File beginFile) {
        // listFiles returns null when beginFile is missing or not a readable directory; nothing is
        // indexed then.
        File[] files = beginFile.listFiles();
        if (files != null) {
            List<ContentValues> vList = new ArrayList<ContentValues>();
            for (File file : files) {
                // Names are lowercased first, so "Android" or "LOST.DIR" still match the
                // blacklist.
                if (!blackList.contains(file.getName().toLowerCase())) {
                    if (isQualified(file, qualifiedFileQueue)) {
                        vList.add(getFileContent(file));
                    }
                }
            }
            // Only the first level is written here; deeper levels come from the worker, and this
            // method returns without waiting for it.
            dataTable.batchInsert(vList);
            indexFinishedReported = false;
            indexFilesThread1();
        }
    }

    public ContentValues getFileContent(File file) {
        ContentValues v = new ContentValues();
        // A file stores its byte length and a _count of 0. Anything else, such as a folder, stores
        // _count -1 and size 0.
        if (file.isFile()) {
            v.put("is_file", 1);
            v.put("_count", 0);
            v.put("_size", file.length());
        } else {
            v.put("_count", -1);
            v.put("is_file", 0);
            v.put("_size", 0);
        }
        v.put("title", file.getName());
        v.put("_data", file.getPath());
        v.put("mime_type", FileUtils.getMimeType(file));
        v.put("date_modified", file.lastModified());
        v.put("suffix", FileUtils.getSuffix(file));
        // Every row gets parent 0, whatever its real folder.
        v.put("parent", 0);
        return v;
    }

    @Override
    public void stopSearch() {
        // The queue is cleared first so each worker's loop ends at its next isEmpty check;
        // interrupt alone does not stop the loop.
        qualifiedFileQueue.clear();
        if (thread1 != null && thread1.isAlive()) {
            thread1.interrupt();
        }
        if (thread2 != null && thread2.isAlive()) {
            thread2.interrupt();
        }
        // Drops all indexed rows, then calls FileTable.release.
        dataTable.clearTable();
        FileTable.release();
    }

    @Override
    public void onstart() {
        // Empties the table of rows from any earlier index.
        dataTable.clearTable();
    }

}
