package obbetra.filexpertcore.utils;

import java.io.File;

public class PathUtils {
    /** "/a/b" gives "/a/b/"; a path that already ends with the separator is returned as is. */
    public static String withTrailingSeparator(String path) {
        // A null path throws NullPointerException; File.separator is the platform's separator.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
