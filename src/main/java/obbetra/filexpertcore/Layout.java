/*
 * Gives integer layout IDs names, so code can pass them where a layout ID is expected, as
 * PluginMainActivity does with setContentView. Each field is a public static final int with a
 * constant initializer, so Java copies the value into every class that reads it when that class is
 * compiled. Changing a value here therefore has no effect on callers until they are recompiled
 * too.
 */
package obbetra.filexpertcore;

/**
 * Final, with only static fields and no instance state, so the class serves only as a namespace
 * for the names below.
 */
public final class Layout {
    /**
     * From here the names are listed alphabetically and the values rise with that order. Keep
     * every value distinct, since two names sharing a value would load the same layout.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_material = 0x7f030009;
    public static final int abc_dialog_title_material = 0x7f03000a;
    public static final int abc_expanded_menu_layout = 0x7f03000b;
    public static final int abc_list_menu_item_checkbox = 0x7f03000c;
    public static final int abc_list_menu_item_icon = 0x7f03000d;
    public static final int abc_list_menu_item_layout = 0x7f03000e;
    public static final int abc_list_menu_item_radio = 0x7f03000f;
    public static final int abc_popup_menu_item_layout = 0x7f030010;
    public static final int abc_screen_content_include = 0x7f030011;
    public static final int abc_screen_simple = 0x7f030012;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030013;
    public static final int abc_screen_toolbar = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    public static final int abc_select_dialog_material = 0x7f030017;
    public static final int abc_simple_dropdown_hint = 0x7f030018;
    /**
     * The next entry, checkbox_item, is two higher than this one, and no name here takes the value
     * between them.
     */
    public static final int activity_my = 0x7f030019;
    public static final int checkbox_item = 0x7f03001b;
    public static final int copy2_creat_dir_and_rename_dlg_layout = 0x7f03001c;
    public static final int copy_dlg_layout = 0x7f03001d;
    public static final int create_dlg_layout = 0x7f03001e;
    public static final int default_empty_file = 0x7f03001f;
    public static final int delete_dlg_layout = 0x7f030020;
    /**
     * The design_ names form one contiguous block, as do the abc_ names above and the
     * notification_ names further down, because the list is sorted by name.
     */
    public static final int design_navigation_item = 0x7f030021;
    public static final int design_navigation_item_header = 0x7f030022;
    public static final int design_navigation_item_separator = 0x7f030023;
    public static final int design_navigation_item_subheader = 0x7f030024;
    public static final int design_navigation_menu = 0x7f030025;
    public static final int dialog = 0x7f030026;
    public static final int dialog_extra_textview = 0x7f030027;
    public static final int dialog_listview = 0x7f030028;
    public static final int dialog_listview_item = 0x7f030029;
    public static final int dialog_multi_choice_item = 0x7f03002a;
    public static final int dialog_overwrite_layout = 0x7f03002b;
    public static final int dialog_permission_grant = 0x7f03002c;
    public static final int dialog_sigle_choice_item = 0x7f03002d;
    public static final int fe_progressdialog_view = 0x7f03002e;
    public static final int layout_snackbar = 0x7f03002f;
    public static final int layout_snackbar_include = 0x7f030030;
    public static final int layout_tab_icon = 0x7f030031;
    public static final int layout_tab_text = 0x7f030032;
    public static final int loading_dlg_layout = 0x7f030033;
    public static final int menu_layout = 0x7f030034;
    public static final int new_label_listview_item = 0x7f030035;
    public static final int new_lable_dialog_view = 0x7f030036;
    public static final int notification_media_action = 0x7f030037;
    public static final int notification_media_cancel_action = 0x7f030038;
    public static final int notification_template_big_media = 0x7f030039;
    public static final int notification_template_big_media_narrow = 0x7f03003a;
    public static final int notification_template_lines = 0x7f03003b;
    public static final int notification_template_media = 0x7f03003c;
    public static final int notification_template_part_chronometer = 0x7f03003d;
    public static final int notification_template_part_time = 0x7f03003e;
    public static final int plug_update_notification = 0x7f03003f;
    /**
     * PluginMainActivity.initMainView sets this as the content view and then looks up the title,
     * function, googleButton and localButton IDs in it.
     */
    public static final int plugin_main_layout = 0x7f030040;
    /**
     * PluginMainActivity.startUpView sets this as the content view while the delayed launch of the
     * target app is pending, and looks up only the title view in it.
     */
    public static final int plugin_startup_layout = 0x7f030041;
    public static final int progress_upload = 0x7f030042;
    public static final int qksend_suss_dlg = 0x7f030043;
    public static final int qrh__listview_container = 0x7f030044;
    public static final int radiobutton_item = 0x7f030045;
    public static final int rect_gridview_item = 0x7f030046;
    public static final int search_screen_dialog_view = 0x7f030047;
    public static final int search_screen_listview_item = 0x7f030048;
    public static final int select_dialog_item_material = 0x7f030049;
    public static final int select_dialog_multichoice_material = 0x7f03004a;
    public static final int select_dialog_singlechoice_material = 0x7f03004b;
    public static final int selected_all_and_selectcount_view = 0x7f03004c;
    public static final int smb_connection_layout = 0x7f03004d;
    public static final int spinner_item_layout = 0x7f03004e;
    public static final int spinner_popwindow = 0x7f03004f;
    public static final int support_simple_spinner_dropdown_item = 0x7f030050;
    public static final int sync_error_notify_layout = 0x7f030051;
    public static final int sync_notify_layout = 0x7f030052;
    /**
     * This is the highest value in the class, and any new entry needs a value that no other field
     * here uses.
     */
    public static final int sync_progress_layout = 0x7f030053;
}
