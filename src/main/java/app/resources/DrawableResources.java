/*
 * Holds integer identifiers for drawables as public static fields, one per name. As in
 * AnimatorResources, the fields are static but not final. They are therefore read at run time,
 * cannot serve as switch case labels, and can be reassigned by any code. Values increase in
 * declaration order but are not contiguous, so an id cannot be worked out from a neighbour's value
 * or from a field's position.
 */
package app.resources;

/**
 * Abstract with only static members, so it is never instantiated directly.
 */
public abstract class DrawableResources{
    /**
     * The abc_ group starts here at 2131165227 and steps by one per field up to abc_vector_test at
     * 2131165305, giving 79 consecutive ids.
     */
    static public int abc_ab_share_pack_mtrl_alpha = 2131165227;
    static public int abc_action_bar_item_background_material = 2131165228;
    static public int abc_btn_borderless_material = 2131165229;
    static public int abc_btn_check_material = 2131165230;
    static public int abc_btn_check_material_anim = 2131165231;
    /**
     * The _000 and _015 suffixed names are separate fields with adjacent ids, 2131165232 and
     * 2131165233.
     */
    static public int abc_btn_check_to_on_mtrl_000 = 2131165232;
    static public int abc_btn_check_to_on_mtrl_015 = 2131165233;
    static public int abc_btn_colored_material = 2131165234;
    static public int abc_btn_default_mtrl_shape = 2131165235;
    static public int abc_btn_radio_material = 2131165236;
    static public int abc_btn_radio_material_anim = 2131165237;
    static public int abc_btn_radio_to_on_mtrl_000 = 2131165238;
    static public int abc_btn_radio_to_on_mtrl_015 = 2131165239;
    static public int abc_btn_switch_to_on_mtrl_00001 = 2131165240;
    static public int abc_btn_switch_to_on_mtrl_00012 = 2131165241;
    static public int abc_cab_background_internal_bg = 2131165242;
    static public int abc_cab_background_top_material = 2131165243;
    static public int abc_cab_background_top_mtrl_alpha = 2131165244;
    static public int abc_control_background_material = 2131165245;
    static public int abc_dialog_material_background = 2131165246;
    static public int abc_edit_text_material = 2131165247;
    static public int abc_ic_ab_back_material = 2131165248;
    static public int abc_ic_arrow_drop_right_black_24dp = 2131165249;
    static public int abc_ic_clear_material = 2131165250;
    static public int abc_ic_commit_search_api_mtrl_alpha = 2131165251;
    static public int abc_ic_go_search_api_material = 2131165252;
    static public int abc_ic_menu_copy_mtrl_am_alpha = 2131165253;
    static public int abc_ic_menu_cut_mtrl_alpha = 2131165254;
    static public int abc_ic_menu_overflow_material = 2131165255;
    static public int abc_ic_menu_paste_mtrl_am_alpha = 2131165256;
    static public int abc_ic_menu_selectall_mtrl_alpha = 2131165257;
    static public int abc_ic_menu_share_mtrl_alpha = 2131165258;
    static public int abc_ic_search_api_material = 2131165259;
    static public int abc_ic_voice_search_api_material = 2131165260;
    static public int abc_item_background_holo_dark = 2131165261;
    static public int abc_item_background_holo_light = 2131165262;
    static public int abc_list_divider_material = 2131165263;
    static public int abc_list_divider_mtrl_alpha = 2131165264;
    static public int abc_list_focused_holo = 2131165265;
    static public int abc_list_longpressed_holo = 2131165266;
    static public int abc_list_pressed_holo_dark = 2131165267;
    static public int abc_list_pressed_holo_light = 2131165268;
    static public int abc_list_selector_background_transition_holo_dark = 2131165269;
    static public int abc_list_selector_background_transition_holo_light = 2131165270;
    static public int abc_list_selector_disabled_holo_dark = 2131165271;
    static public int abc_list_selector_disabled_holo_light = 2131165272;
    static public int abc_list_selector_holo_dark = 2131165273;
    static public int abc_list_selector_holo_light = 2131165274;
    static public int abc_menu_hardkey_panel_mtrl_mult = 2131165275;
    static public int abc_popup_background_mtrl_mult = 2131165276;
    static public int abc_ratingbar_indicator_material = 2131165277;
    static public int abc_ratingbar_material = 2131165278;
    static public int abc_ratingbar_small_material = 2131165279;
    static public int abc_scrubber_control_off_mtrl_alpha = 2131165280;
    static public int abc_scrubber_control_to_pressed_mtrl_000 = 2131165281;
    static public int abc_scrubber_control_to_pressed_mtrl_005 = 2131165282;
    static public int abc_scrubber_primary_mtrl_alpha = 2131165283;
    static public int abc_scrubber_track_mtrl_alpha = 2131165284;
    static public int abc_seekbar_thumb_material = 2131165285;
    static public int abc_seekbar_tick_mark_material = 2131165286;
    static public int abc_seekbar_track_material = 2131165287;
    static public int abc_spinner_mtrl_am_alpha = 2131165288;
    static public int abc_spinner_textfield_background_material = 2131165289;
    static public int abc_star_black_48dp = 2131165290;
    static public int abc_star_half_black_48dp = 2131165291;
    static public int abc_switch_thumb_material = 2131165292;
    static public int abc_switch_track_mtrl_alpha = 2131165293;
    static public int abc_tab_indicator_material = 2131165294;
    static public int abc_tab_indicator_mtrl_alpha = 2131165295;
    static public int abc_text_cursor_material = 2131165296;
    static public int abc_text_select_handle_left_mtrl = 2131165297;
    static public int abc_text_select_handle_middle_mtrl = 2131165298;
    static public int abc_text_select_handle_right_mtrl = 2131165299;
    static public int abc_textfield_activated_mtrl_alpha = 2131165300;
    static public int abc_textfield_default_mtrl_alpha = 2131165301;
    static public int abc_textfield_search_activated_mtrl_alpha = 2131165302;
    static public int abc_textfield_search_default_mtrl_alpha = 2131165303;
    static public int abc_textfield_search_material = 2131165304;
    static public int abc_vector_test = 2131165305;
    /**
     * The sequence jumps from 2131165305 to 2131165317, so no field in this class holds 2131165306
     * through 2131165316.
     */
    static public int avd_hide_password = 2131165317;
    static public int avd_show_password = 2131165318;
    /**
     * The values jump from 2131165318 to 2131165380; the four btn_checkbox_ names then run
     * consecutively to 2131165383.
     */
    static public int btn_checkbox_checked_mtrl = 2131165380;
    static public int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165381;
    static public int btn_checkbox_unchecked_mtrl = 2131165382;
    static public int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165383;
    /**
     * The btn_radio_ names resume 25 past the last checkbox id and run to 2131165411.
     */
    static public int btn_radio_off_mtrl = 2131165408;
    static public int btn_radio_off_to_on_mtrl_animation = 2131165409;
    static public int btn_radio_on_mtrl = 2131165410;
    static public int btn_radio_on_to_off_mtrl_animation = 2131165411;
    /**
     * The design_ ids from 2131165494 to 2131165498 are consecutive and follow a jump of 83 from
     * 2131165411.
     */
    static public int design_fab_background = 2131165494;
    static public int design_ic_visibility = 2131165495;
    static public int design_ic_visibility_off = 2131165496;
    static public int design_password_eye = 2131165497;
    static public int design_snackbar_background = 2131165498;
    /**
     * The ic_ names are scattered: 2131165503; then 2131165518 to 2131165523 for the six call
     * names; then 2131165531, 2131165532 and 2131165539; then 2131165543 to 2131165549; and
     * finally 2131165561.
     */
    static public int ic_arrow_back_black_24 = 2131165503;
    static public int ic_call_answer = 2131165518;
    static public int ic_call_answer_low = 2131165519;
    static public int ic_call_answer_video = 2131165520;
    static public int ic_call_answer_video_low = 2131165521;
    static public int ic_call_decline = 2131165522;
    static public int ic_call_decline_low = 2131165523;
    static public int ic_clear_black_24 = 2131165531;
    static public int ic_clock_black_24dp = 2131165532;
    static public int ic_keyboard_black_24dp = 2131165539;
    /**
     * These seven chip and checked names form the only run of more than six consecutive ic_ ids,
     * from 2131165543 to 2131165549.
     */
    static public int ic_m3_chip_check = 2131165543;
    static public int ic_m3_chip_checked_circle = 2131165544;
    static public int ic_m3_chip_close = 2131165545;
    static public int ic_mtrl_checked_circle = 2131165546;
    static public int ic_mtrl_chip_checked_black = 2131165547;
    static public int ic_mtrl_chip_checked_circle = 2131165548;
    static public int ic_mtrl_chip_close_circle = 2131165549;
    /**
     * This is the last ic_ id, 12 past ic_mtrl_chip_close_circle.
     */
    static public int ic_search_black_24 = 2131165561;
    /**
     * This field stands alone at 2131165583, 22 past the last ic_ id and 14 before the m3_ block.
     */
    static public int indeterminate_static = 2131165583;
    /**
     * The m3_ and material_ names share one consecutive run from 2131165597 to 2131165617, 21 ids
     * across both prefixes.
     */
    static public int m3_avd_hide_password = 2131165597;
    static public int m3_avd_show_password = 2131165598;
    static public int m3_bottom_sheet_drag_handle = 2131165599;
    static public int m3_password_eye = 2131165600;
    static public int m3_popupmenu_background_overlay = 2131165601;
    static public int m3_radiobutton_ripple = 2131165602;
    static public int m3_selection_control_ripple = 2131165603;
    static public int m3_tabs_background = 2131165604;
    static public int m3_tabs_line_indicator = 2131165605;
    static public int m3_tabs_rounded_line_indicator = 2131165606;
    static public int m3_tabs_transparent_background = 2131165607;
    /**
     * The material_ names continue directly from m3_tabs_transparent_background, which is
     * 2131165607, starting at 2131165608.
     */
    static public int material_cursor_drawable = 2131165608;
    static public int material_ic_calendar_black_24dp = 2131165609;
    static public int material_ic_clear_black_24dp = 2131165610;
    static public int material_ic_edit_black_24dp = 2131165611;
    static public int material_ic_keyboard_arrow_left_black_24dp = 2131165612;
    static public int material_ic_keyboard_arrow_next_black_24dp = 2131165613;
    static public int material_ic_keyboard_arrow_previous_black_24dp = 2131165614;
    static public int material_ic_keyboard_arrow_right_black_24dp = 2131165615;
    static public int material_ic_menu_arrow_down_black_24dp = 2131165616;
    static public int material_ic_menu_arrow_up_black_24dp = 2131165617;
    /**
     * The mtrl_ names run consecutively from 2131165630 to 2131165666, 37 ids, after a jump from
     * 2131165617.
     */
    static public int mtrl_bottomsheet_drag_handle = 2131165630;
    /**
     * The mtrl_checkbox_button names from 2131165631 to 2131165640 are ten adjacent ids.
     */
    static public int mtrl_checkbox_button = 2131165631;
    static public int mtrl_checkbox_button_checked_unchecked = 2131165632;
    static public int mtrl_checkbox_button_icon = 2131165633;
    static public int mtrl_checkbox_button_icon_checked_indeterminate = 2131165634;
    static public int mtrl_checkbox_button_icon_checked_unchecked = 2131165635;
    static public int mtrl_checkbox_button_icon_indeterminate_checked = 2131165636;
    static public int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165637;
    static public int mtrl_checkbox_button_icon_unchecked_checked = 2131165638;
    static public int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165639;
    static public int mtrl_checkbox_button_unchecked_checked = 2131165640;
    static public int mtrl_dialog_background = 2131165641;
    static public int mtrl_dropdown_arrow = 2131165642;
    static public int mtrl_ic_arrow_drop_down = 2131165643;
    static public int mtrl_ic_arrow_drop_up = 2131165644;
    static public int mtrl_ic_cancel = 2131165645;
    static public int mtrl_ic_check_mark = 2131165646;
    /**
     * Distinct from mtrl_checkbox_button_icon and its variants above; each name has its own id,
     * and no two fields share a value.
     */
    static public int mtrl_ic_checkbox_checked = 2131165647;
    static public int mtrl_ic_checkbox_unchecked = 2131165648;
    static public int mtrl_ic_error = 2131165649;
    static public int mtrl_ic_indeterminate = 2131165650;
    static public int mtrl_navigation_bar_item_background = 2131165651;
    static public int mtrl_popupmenu_background = 2131165652;
    static public int mtrl_popupmenu_background_overlay = 2131165653;
    /**
     * The mtrl_switch_ thumb and track names occupy the twelve ids from 2131165654 to 2131165665.
     */
    static public int mtrl_switch_thumb = 2131165654;
    static public int mtrl_switch_thumb_checked = 2131165655;
    static public int mtrl_switch_thumb_checked_pressed = 2131165656;
    static public int mtrl_switch_thumb_checked_unchecked = 2131165657;
    static public int mtrl_switch_thumb_pressed = 2131165658;
    static public int mtrl_switch_thumb_pressed_checked = 2131165659;
    static public int mtrl_switch_thumb_pressed_unchecked = 2131165660;
    static public int mtrl_switch_thumb_unchecked = 2131165661;
    static public int mtrl_switch_thumb_unchecked_checked = 2131165662;
    static public int mtrl_switch_thumb_unchecked_pressed = 2131165663;
    static public int mtrl_switch_track = 2131165664;
    static public int mtrl_switch_track_decoration = 2131165665;
    static public int mtrl_tabs_default_indicator = 2131165666;
    /**
     * This field follows mtrl_tabs_default_indicator at 2131165666 and skips 2131165667.
     */
    static public int navigation_empty_icon = 2131165668;
    /**
     * The notification_ names plus notify_panel_notification_icon_bg run consecutively from
     * 2131165669 to 2131165681, 13 ids.
     */
    static public int notification_action_background = 2131165669;
    static public int notification_bg = 2131165670;
    static public int notification_bg_low = 2131165671;
    static public int notification_bg_low_normal = 2131165672;
    static public int notification_bg_low_pressed = 2131165673;
    static public int notification_bg_normal = 2131165674;
    static public int notification_bg_normal_pressed = 2131165675;
    static public int notification_icon_background = 2131165676;
    static public int notification_oversize_large_icon_bg = 2131165677;
    static public int notification_template_icon_bg = 2131165678;
    static public int notification_template_icon_low_bg = 2131165679;
    static public int notification_tile_bg = 2131165680;
    static public int notify_panel_notification_icon_bg = 2131165681;
    /**
     * The last three fields jump from 2131165681 to 2131165716 and run to 2131165718, the highest
     * value in the class.
     */
    static public int test_level_drawable = 2131165716;
    static public int tooltip_frame_dark = 2131165717;
    static public int tooltip_frame_light = 2131165718;
}
