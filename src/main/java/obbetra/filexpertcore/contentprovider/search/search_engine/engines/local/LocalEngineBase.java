/*
 * Gives local search engines a context taken from the top activity, a shared set of lowercase
 * folder names to skip, and a filter. The filter queues each directory it sees for later traversal
 * and accepts every entry.
 */
package obbetra.filexpertcore.contentprovider.search.search_engine.engines.local;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpertcore.activity.BaseActivity;

public class LocalEngineBase {

    protected Context					context			= null;
    protected static HashSet<String>	blackList		= null;
    
    public  LocalEngineBase() {
        if (this.context == null) {
            this.context = BaseActivity.getTopActivity();
        }
        // The blacklist is static, so the first instance builds it and every later instance reuses
        // the same set.
        if (blackList == null) {
            setBlacklist();
        }
    }
    
    private static void setBlacklist() {
        blackList = new HashSet<String>();
        blackList.add("lost.dir");
        blackList.add("android");
        blackList.add("brut.googlemaps");
        blackList.add("navione");
        blackList.add("picstore");
    }

    /**
     * 判断该文件是否满足要求
     * 是一个文件夹就加进去队列，目前所有文件都满足要求。
     */
    protected boolean isQualified(File file,ConcurrentLinkedQueue<File> fileQueue) {
        // Only directories are queued, but the method returns true for files and folders alike, so
        // callers index every entry they pass in.
        if (file.isDirectory()) {
            fileQueue.add(file);
        }
        return true;
    }
}
