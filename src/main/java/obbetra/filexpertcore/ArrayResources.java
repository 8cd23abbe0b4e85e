/*
 * Integer ids for named array resources, written out like a generated R class. The values run
 * consecutively from the first constant to the last, one per name. Each must equal the id that the
 * built resource table gives the array of that name; otherwise a lookup returns a different array
 * or fails.
 */
package obbetra.filexpertcore;

public final class ArrayResources {
    /**
     * Names are listed in character order, with ids ascending in step; uppercase letters sort
     * before the underscore, as in fileEndingWord before file_operation_delete.
     */
    public final static int download_array           = 0x7f0a0000;
    public final static int fileEndingAudio         = 0x7f0a0001;
    public final static int fileEndingExcel           = 0x7f0a0002;
    public final static int fileEndingImage           = 0x7f0a0003;
    public final static int fileEndingPPT           = 0x7f0a0004;
    public final static int fileEndingPackage           = 0x7f0a0005;
    public final static int fileEndingPdf           = 0x7f0a0006;
    public final static int fileEndingRar           = 0x7f0a0007;
    public final static int fileEndingText           = 0x7f0a0008;
    public final static int fileEndingVideo           = 0x7f0a0009;
    public final static int fileEndingWebText           = 0x7f0a000a;
    public final static int fileEndingWord           = 0x7f0a000b;
    public final static int file_operation_delete           = 0x7f0a000c;
    public final static int ftp_connect_mode_values           = 0x7f0a000d;
    public final static int ftp_encodings           = 0x7f0a000e;
    public final static int ftp_mode_type           = 0x7f0a000f;
    public final static int menu_operation_app_sort           = 0x7f0a0010;
    public final static int menu_operation_create           = 0x7f0a0011;
    public final static int menu_operation_default_sort           = 0x7f0a0012;
    public final static int menu_operation_video_sort           = 0x7f0a0013;
    public final static int new_label_title           = 0x7f0a0014;
    public final static int open_with           = 0x7f0a0015;
    public final static int rongtons_array           = 0x7f0a0016;
    public final static int search_filter_condition           = 0x7f0a0017;
    public final static int sync_auto_duration           = 0x7f0a0018;
    public final static int sync_history           = 0x7f0a0019;
    public final static int sync_network           = 0x7f0a001a;
    public final static int sync_power           = 0x7f0a001b;
}
