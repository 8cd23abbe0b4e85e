/*
 * Holds the string ids as compile-time int constants, one per name, whose values rise by one in
 * the order of the names sorted by character code.
 */
package obbetra.filexpertcore;

/**
 * String resource ids in the 0x7f07xxxx range, pinned to the same values in res/values/public.xml.
 */
public final class StringRes {
    public static final int boxnet = 0x7f070000;
    public static final int create_ftp_client = 0x7f070001;
    public static final int create_smb_client = 0x7f070002;
    public static final int dropbox = 0x7f070003;
    public static final int fe_exist_family = 0x7f070004;
    public static final int fe_exist_social_contact = 0x7f070005;
    public static final int fe_exist_work = 0x7f070006;
    public static final int googledriver = 0x7f070007;
    public static final int kdriver = 0x7f070008;
    public static final int mediafire = 0x7f070009;
    public static final int network_no_connection = 0x7f07000a;
    public static final int one_driver = 0x7f07000b;
    public static final int status_completed = 0x7f07000c;
    public static final int sugarsync = 0x7f07000d;
    public static final int sync_failure = 0x7f07000e;
    public static final int sync_failure_check = 0x7f07000f;
    public static final int sync_files_number = 0x7f070010;
    /**
     * sync_info_ing comes before sync_ing because f sorts before g, so the values follow the
     * names' order, not the order of related texts.
     */
    public static final int sync_info_ing = 0x7f070011;
    public static final int sync_ing = 0x7f070012;
    public static final int sync_ing_dropbox = 0x7f070013;
    public static final int sync_network_progress = 0x7f070014;
    public static final int sync_notice_error = 0x7f070015;
    public static final int sync_sec = 0x7f070016;
    public static final int sync_unavai = 0x7f070017;
    public static final int sync_unavai_check = 0x7f070018;
    public static final int v_disk = 0x7f070019;
    /**
     * yandex holds the 27th and last value, 0x7f07001a, so the next free id in this range is
     * 0x7f07001b.
     */
    public static final int yandex = 0x7f07001a;
}
