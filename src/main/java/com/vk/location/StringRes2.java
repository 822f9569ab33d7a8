/*
 * Declares named int constants and nothing else: there are no instances, methods or lookup logic.
 * Each field is a compile-time constant, so javac copies its literal value into any class that
 * reads it. Changing a value here only takes effect in callers after they are recompiled.
 */
package com.vk.location;

public final class StringRes2 {
    /**
     * Declaration order carries no meaning. Fields are grouped loosely by name prefix, and values
     * are not sorted across groups; for example, this one is larger than search_menu_title below
     * it.
     */
    public static final int status_bar_notification_info_overflow = 2131889696;

    public static final int search_menu_title = 2131889356;

    /**
     * abc_capital_off is one below abc_capital_on, even though it is declared after it.
     */
    public static final int abc_capital_on = 2131886087;
    public static final int abc_capital_off = 2131886086;
    public static final int abc_action_mode_done = 2131886083;

    public static final int cancel = 2131886474;

    /**
     * These two are consecutive values differing by one, and nothing in this class relies on that
     * adjacency.
     */
    public static final int location_disabled = 2131887797;
    public static final int location_disabled_title = 2131887798;

    public static final int open_settings = 2131888594;

    public static final int abc_font_family_body_1_material = 2131886088;
    public static final int abc_font_family_body_2_material = 2131886089;
    public static final int abc_font_family_button_material = 2131886090;
    public static final int abc_font_family_caption_material = 2131886091;
    public static final int abc_font_family_display_1_material = 2131886092;
    public static final int abc_font_family_display_2_material = 2131886093;
    public static final int abc_font_family_display_3_material = 2131886094;
    public static final int abc_font_family_display_4_material = 2131886095;
    public static final int abc_font_family_headline_material = 2131886096;
    public static final int abc_font_family_menu_material = 2131886097;
    public static final int abc_font_family_subhead_material = 2131886098;
    public static final int abc_font_family_title_material = 2131886099;

    public static final int abc_menu_alt_shortcut_label = 2131886100;
    public static final int abc_menu_ctrl_shortcut_label = 2131886101;
    public static final int abc_menu_delete_shortcut_label = 2131886102;
    public static final int abc_menu_enter_shortcut_label = 2131886103;
    public static final int abc_menu_function_shortcut_label = 2131886104;
    public static final int abc_menu_meta_shortcut_label = 2131886105;
    public static final int abc_menu_shift_shortcut_label = 2131886106;
    public static final int abc_menu_space_shortcut_label = 2131886107;
    public static final int abc_menu_sym_shortcut_label = 2131886108;
    public static final int abc_prepend_shortcut_label = 2131886109;

    public static final int abc_search_hint = 2131886110;
    public static final int abc_searchview_description_clear = 2131886111;
    public static final int abc_searchview_description_query = 2131886112;
    public static final int abc_searchview_description_search = 2131886113;
    public static final int abc_searchview_description_submit = 2131886114;
    public static final int abc_searchview_description_voice = 2131886115;
    public static final int abc_shareactionprovider_share_with = 2131886116;
    public static final int abc_shareactionprovider_share_with_application = 2131886117;
    public static final int abc_toolbar_collapse_description = 2131886118;

    /**
     * This value is declared first in its group, but numerically it falls between
     * common_google_play_services_install_title and
     * common_google_play_services_notification_ticker.
     */
    public static final int common_google_play_services_notification_channel_name = 2131886619;
    public static final int common_google_play_services_enable_button = 2131886613;
    public static final int common_google_play_services_enable_text = 2131886614;
    public static final int common_google_play_services_enable_title = 2131886615;
    public static final int common_google_play_services_install_button = 2131886616;
    public static final int common_google_play_services_install_text = 2131886617;
    public static final int common_google_play_services_install_title = 2131886618;
    public static final int common_google_play_services_notification_ticker = 2131886620;
    public static final int common_google_play_services_unknown_issue = 2131886621;
    public static final int common_google_play_services_unsupported_text = 2131886622;
    public static final int common_google_play_services_update_button = 2131886623;
    public static final int common_google_play_services_update_text = 2131886624;
    public static final int common_google_play_services_update_title = 2131886625;
    public static final int common_google_play_services_updating_text = 2131886626;
    public static final int common_google_play_services_wear_update_text = 2131886627;
    /**
     * The sequence skips one value between common_google_play_services_wear_update_text and this
     * field, and no constant here holds the skipped value.
     */
    public static final int common_open_on_phone = 2131886629;
    public static final int common_signin_button_text = 2131886630;
    public static final int common_signin_button_text_long = 2131886631;

    public static final int abc_action_bar_home_description = 2131886080;
    public static final int abc_action_bar_up_description = 2131886081;
    public static final int abc_action_menu_overflow_description = 2131886082;
    /**
     * Values here are not strictly consecutive either: abc_action_mode_done, declared earlier,
     * holds the value between abc_action_menu_overflow_description and this one.
     */
    public static final int abc_activity_chooser_view_see_all = 2131886084;
    public static final int abc_activitychooserview_choose_application = 2131886085;
}
