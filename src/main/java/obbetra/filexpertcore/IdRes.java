/*
 * Holds the view ids as compile-time int constants, one per name, whose values rise by one from
 * the base of the range in the order of the names sorted by character code.
 */
package obbetra.filexpertcore;

/**
 * View resource ids in the 0x7f05xxxx range, pinned to the same values in res/values/public.xml.
 */
public final class IdRes {
    public static final int current_sync = 0x7f050000;
    public static final int current_sync_file = 0x7f050001;
    public static final int current_sync_layout = 0x7f050002;
    public static final int customview_empty = 0x7f050003;
    public static final int delete_cloud = 0x7f050004;
    public static final int delete_local = 0x7f050005;
    public static final int download_file_count = 0x7f050006;
    public static final int email = 0x7f050007;
    public static final int empty_file = 0x7f050008;
    public static final int fragment_progress_dialog = 0x7f050009;
    public static final int function = 0x7f05000a;
    public static final int googleButton = 0x7f05000b;
    public static final int last_time = 0x7f05000c;
    public static final int leftSize = 0x7f05000d;
    public static final int linear_layout_select = 0x7f05000e;
    public static final int linearlayout_contain_count = 0x7f05000f;
    public static final int linearlayout_spinner = 0x7f050010;
    /**
     * localButton sorts before localfile_recyclerview because upper-case B comes before lower-case
     * f in character code, and the values follow that order.
     */
    public static final int localButton = 0x7f050011;
    public static final int localfile_recyclerview = 0x7f050012;
    public static final int path_spinner = 0x7f050013;
    public static final int relative_spinner = 0x7f050014;
    public static final int sharedSize = 0x7f050015;
    public static final int swipe_container = 0x7f050016;
    public static final int sync_finish = 0x7f050017;
    public static final int sync_start = 0x7f050018;
    public static final int sync_status = 0x7f050019;
    public static final int title = 0x7f05001a;
    public static final int toolbar = 0x7f05001b;
    public static final int totalSize = 0x7f05001c;
    public static final int tv_count = 0x7f05001d;
    public static final int tv_count_name = 0x7f05001e;
    public static final int tv_memory_count = 0x7f05001f;
    public static final int tv_memory_name = 0x7f050020;
    public static final int upload_file_count = 0x7f050021;
    /**
     * usedSize holds the 35th and last value, 0x7f050022, so the next free id in this range is
     * 0x7f050023; an id that no longer matches its entry in public.xml stops naming the same view.
     */
    public static final int usedSize = 0x7f050022;
}
