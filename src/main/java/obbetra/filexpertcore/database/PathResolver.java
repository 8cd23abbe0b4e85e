/*
 * Supplies one fixed SQL sort clause: is_file ascending, then title.
 */
package obbetra.filexpertcore.database;

/**
 * 文件列表的排序：文件夹在前，再按名称
 */
public class PathResolver {

    public String getSortOrder() {
        return "is_file ASC,title ASC";
    }
}
