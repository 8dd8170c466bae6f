/*
 * Holds integer identifiers for animator resources as public static fields, one per name. The
 * fields are not final, so they are not compile-time constants. Other code reads them at run time,
 * cannot use them as switch case labels, and can reassign them.
 */
package app.resources;

/**
 * Abstract with only static members, so it is never instantiated directly.
 */
public abstract class AnimatorResources{
    /**
     * Values rise by one per field in declaration order, from 2130837506 here to 2130837539 at the
     * last field, giving 34 ids with no gaps.
     */
    static public int design_appbar_state_list_animator = 2130837506;
    static public int design_fab_hide_motion_spec = 2130837507;
    static public int design_fab_show_motion_spec = 2130837508;
    static public int fragment_close_enter = 2130837509;
    static public int fragment_close_exit = 2130837510;
    static public int fragment_fade_enter = 2130837511;
    static public int fragment_fade_exit = 2130837512;
    static public int fragment_open_enter = 2130837513;
    static public int fragment_open_exit = 2130837514;
    /**
     * The m3_ names run from 2130837515 to 2130837526, and the mtrl_ names follow directly from
     * 2130837527.
     */
    static public int m3_appbar_state_list_animator = 2130837515;
    static public int m3_btn_elevated_btn_state_list_anim = 2130837516;
    static public int m3_btn_state_list_anim = 2130837517;
    static public int m3_card_elevated_state_list_anim = 2130837518;
    static public int m3_card_state_list_anim = 2130837519;
    static public int m3_chip_state_list_anim = 2130837520;
    static public int m3_elevated_chip_state_list_anim = 2130837521;
    static public int m3_extended_fab_change_size_collapse_motion_spec = 2130837522;
    static public int m3_extended_fab_change_size_expand_motion_spec = 2130837523;
    static public int m3_extended_fab_hide_motion_spec = 2130837524;
    static public int m3_extended_fab_show_motion_spec = 2130837525;
    static public int m3_extended_fab_state_list_animator = 2130837526;
    /**
     * Because the run is contiguous, a field's value equals 2130837506 plus its position; for
     * example, the 22nd field, counting from zero, gets 2130837528.
     */
    static public int mtrl_btn_state_list_anim = 2130837527;
    static public int mtrl_btn_unelevated_state_list_anim = 2130837528;
    static public int mtrl_card_state_list_anim = 2130837529;
    static public int mtrl_chip_state_list_anim = 2130837530;
    static public int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837531;
    static public int mtrl_extended_fab_change_size_expand_motion_spec = 2130837532;
    static public int mtrl_extended_fab_hide_motion_spec = 2130837533;
    static public int mtrl_extended_fab_show_motion_spec = 2130837534;
    static public int mtrl_extended_fab_state_list_animator = 2130837535;
    static public int mtrl_fab_hide_motion_spec = 2130837536;
    static public int mtrl_fab_show_motion_spec = 2130837537;
    static public int mtrl_fab_transformation_sheet_collapse_spec = 2130837538;
    static public int mtrl_fab_transformation_sheet_expand_spec = 2130837539;
}
