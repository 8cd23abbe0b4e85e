package valvolio.Gfile;

import android.content.Context;

import java.io.File;

/**
 * The file of a local path, as the sync tasks and providers reach the local disk.
 */
public class GFile {
    public static File getCachedFile(String path) {
        // Nothing is cached: each call gives a new File for the path.
        return new File(path);
    }

    public static File getCachedFile(String path, Context context) {
        // The context is not used.
        return getCachedFile(path);
    }
}
