/*
 * Copies string resource ids from this package's R class into public static fields when the class
 * is first initialized. The values are ids, not text: Context.getString(app_name) returns the
 * localized string, while String.valueOf(app_name) gives only the id's digits. The fields are not
 * final, so any code can reassign one, and every later reader then sees the new id.
 */
package app.res3;

/**
 * Being abstract, the class cannot be created with new; its fields are read through the class
 * name.
 */
public abstract class StringIds {

    /**
     * These are plain static fields rather than compile-time constants, so none of them can serve
     * as a case label in a switch.
     */
    public static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    public static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

    public static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;

    public static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;

    public static int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;

    public static int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;

    public static int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;

    public static int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;

    public static int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;

    public static int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;

    public static int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;

    public static int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;

    public static int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;

    public static int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;

    /**
     * A string looked up by id is resolved for the current locale at call time. Reading the same
     * field can therefore yield different text after a configuration change.
     */
    public static int abc_search_hint = R.string.abc_search_hint;

    public static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;

    public static int abc_searchview_description_query = R.string.abc_searchview_description_query;

    public static int abc_searchview_description_search = R.string.abc_searchview_description_search;

    public static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;

    public static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

    public static int abc_capital_off = R.string.abc_capital_off;

    public static int abc_capital_on = R.string.abc_capital_on;

    public static int app_name = R.string.app_name;

    public static int abc_action_mode_done = R.string.abc_action_mode_done;

    public static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;

    public static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;

    public static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;

    public static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;

    public static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;

    public static int search_menu_title = R.string.search_menu_title;

    /**
     * Each id is only meaningful for this app's Resources. Passing it to another package's
     * Resources may return a different string or throw Resources.NotFoundException.
     */
    public static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;

    public static int mobon_ending_finish = R.string.mobon_ending_finish;

    public static int mobon_ending_close = R.string.mobon_ending_close;

    public static int mobon_ending_ment = R.string.mobon_ending_ment;

    public static int mobon_today_msg = R.string.mobon_today_msg;

    public static int mobon_won = R.string.mobon_won;

    public static int mobon_bacon_info = R.string.mobon_bacon_info;

}
