/*
 * Copies view id resources from this package's R class into public static int fields when the
 * class is initialized. A value finds a view through findViewById only if the inflated layout
 * declares that id; otherwise findViewById returns null. The fields are not final, so code can
 * reassign them and every later read sees the change. They also cannot serve as switch case
 * labels.
 */
package app.res3;

/**
 * Abstract, so it cannot be created with new; every member is a static field read through the
 * class name.
 */
public abstract class ViewIds {

    /**
     * The accessibility_custom_action fields are declared in text-sort order (0, 1, 10, 11 through
     * 19, then 2, 20 and so on). So the nth field is not action n. Code that needs action n by
     * number must name the field or build its own array in numeric order.
     */
    public static int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;

    public static int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;

    public static int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;

    public static int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;

    public static int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;

    public static int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;

    public static int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;

    public static int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;

    public static int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;

    public static int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;

    public static int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;

    public static int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;

    /**
     * _2 comes after _19 by that same sort order, just as _3 follows _29 and _4 follows _31.
     */
    public static int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;

    public static int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;

    public static int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;

    public static int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;

    public static int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;

    public static int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;

    public static int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;

    public static int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;

    public static int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;

    public static int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;

    public static int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;

    public static int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;

    public static int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;

    /**
     * The fields cover 0 through 31, so an array built from them in numeric order has 32 entries.
     */
    public static int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;

    public static int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;

    public static int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;

    public static int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;

    public static int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;

    public static int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;

    public static int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;

    /**
     * The action_ ids are distinct values. A lookup with action_bar finds nothing in a layout that
     * declares only action_bar_root or action_bar_container.
     */
    public static int action_bar = R.id.action_bar;

    public static int action_bar_activity_content = R.id.action_bar_activity_content;

    public static int action_bar_container = R.id.action_bar_container;

    public static int action_bar_root = R.id.action_bar_root;

    public static int action_bar_spinner = R.id.action_bar_spinner;

    public static int action_bar_subtitle = R.id.action_bar_subtitle;

    public static int action_bar_title = R.id.action_bar_title;

    public static int action_container = R.id.action_container;

    public static int action_context_bar = R.id.action_context_bar;

    public static int action_divider = R.id.action_divider;

    public static int action_image = R.id.action_image;

    public static int action_menu_divider = R.id.action_menu_divider;

    public static int action_menu_presenter = R.id.action_menu_presenter;

    public static int action_mode_bar = R.id.action_mode_bar;

    public static int action_mode_bar_stub = R.id.action_mode_bar_stub;

    public static int action_mode_close_button = R.id.action_mode_close_button;

    public static int action_text = R.id.action_text;

    public static int actions = R.id.actions;

    public static int activity_chooser_view_content = R.id.activity_chooser_view_content;

    public static int add = R.id.add;

    public static int alertTitle = R.id.alertTitle;

    public static int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;

    public static int async = R.id.async;

    public static int blocking = R.id.blocking;

    public static int contentPanel = R.id.contentPanel;

    public static int customPanel = R.id.customPanel;

    public static int decor_content_parent = R.id.decor_content_parent;

    public static int default_activity_button = R.id.default_activity_button;

    public static int edit_query = R.id.edit_query;

    public static int icon = R.id.icon;

    public static int icon_group = R.id.icon_group;

    public static int image = R.id.image;

    public static int info = R.id.info;

    public static int line1 = R.id.line1;

    public static int line3 = R.id.line3;

    /**
     * text and text2, like line1 and line3, are distinct ids, so swapping them finds a different
     * view or none.
     */
    public static int text = R.id.text;

    public static int text2 = R.id.text2;

    public static int textSpacerNoButtons = R.id.textSpacerNoButtons;

    public static int textSpacerNoTitle = R.id.textSpacerNoTitle;

    public static int title = R.id.title;

    public static int topPanel = R.id.topPanel;

    public static int title_template = R.id.title_template;

    public static int up = R.id.up;

    public static int listMode = R.id.listMode;

    public static int tabMode = R.id.tabMode;

    public static int expand_activities_button = R.id.expand_activities_button;

    public static int expanded_menu = R.id.expanded_menu;

    public static int message = R.id.message;

    public static int list_item = R.id.list_item;

    public static int forever = R.id.forever;

    public static int spacer = R.id.spacer;

    /**
     * This is this package's own id, a separate resource from the platform's android.R.id.home, so
     * comparing one against the other does not match.
     */
    public static int home = R.id.home;

    public static int error_console = R.id.error_console;

    /**
     * web_view, webview, t_webview and top_web_view are four distinct ids. A spelling slip still
     * compiles but makes findViewById return null or another view.
     */
    public static int web_view = R.id.web_view;

    public static int submenuarrow = R.id.submenuarrow;

    /**
     * The tag_ ids can serve as keys for View.setTag(int, Object), which throws
     * IllegalArgumentException when the key is not an application resource id. Each distinct id
     * keeps its own tag slot on a view.
     */
    public static int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;

    public static int parentPanel = R.id.parentPanel;

    public static int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;

    public static int buttonPanel = R.id.buttonPanel;

    public static int scrollView = R.id.scrollView;

    /**
     * imagemodule_custom_view_target_tag is likewise a resource id, so it meets the same key rule
     * if used with setTag.
     */
    public static int imagemodule_custom_view_target_tag = R.id.imagemodule_custom_view_target_tag;

    public static int tag_accessibility_heading = R.id.tag_accessibility_heading;

    public static int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;

    public static int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;

    /**
     * notification_main_column and notification_main_column_container are separate ids, so they
     * find separate views.
     */
    public static int notification_main_column = R.id.notification_main_column;

    public static int tag_transition_group = R.id.tag_transition_group;

    public static int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;

    public static int custom = R.id.custom;

    public static int right_side = R.id.right_side;

    public static int right_icon = R.id.right_icon;

    public static int titleDividerNoCustom = R.id.titleDividerNoCustom;

    public static int screen = R.id.screen;

    public static int multiply = R.id.multiply;

    public static int notification_background = R.id.notification_background;

    public static int tag_accessibility_actions = R.id.tag_accessibility_actions;

    /**
     * scrollIndicatorDown and scrollIndicatorUp are separate ids, one per direction.
     */
    public static int scrollIndicatorDown = R.id.scrollIndicatorDown;

    public static int scrollIndicatorUp = R.id.scrollIndicatorUp;

    public static int shortcut = R.id.shortcut;

    /**
     * From here on, many ids serve this app's own layouts. The same id may be declared in several
     * layouts, and findViewById returns the first match in the view tree it searches.
     */
    public static int bacon_check = R.id.bacon_check;

    public static int bar_layout = R.id.bar_layout;

    public static int bg_img = R.id.bg_img;

    public static int top_title_layout = R.id.top_title_layout;

    public static int rl = R.id.rl;

    public static int blur_img = R.id.blur_img;

    public static int t_img = R.id.t_img;

    public static int t_price = R.id.t_price;

    public static int t_logo = R.id.t_logo;

    public static int t_title = R.id.t_title;

    public static int t_btn = R.id.t_btn;

    public static int bottom_area = R.id.bottom_area;

    public static int content_bg = R.id.content_bg;

    public static int content_line = R.id.content_line;

    /**
     * t_title, t_title1 and t_title2 are three distinct ids. Picking the wrong suffix compiles but
     * finds another view or none.
     */
    public static int t_title1 = R.id.t_title1;

    public static int image_layout = R.id.image_layout;

    public static int desc_mobon_layout = R.id.desc_mobon_layout;

    public static int t_desc = R.id.t_desc;

    public static int t_contents = R.id.t_contents;

    public static int top_layout = R.id.top_layout;

    public static int t_title2 = R.id.t_title2;

    public static int image_layout2 = R.id.image_layout2;

    public static int text_layout = R.id.text_layout;

    public static int content_layout = R.id.content_layout;

    /**
     * The give_us_a_review_landmine_ text ids are declared with text_2 before text_1, so
     * declaration order does not follow the suffix.
     */
    public static int give_us_a_review_landmine_button = R.id.give_us_a_review_landmine_button;

    public static int give_us_a_review_landmine_text_2 = R.id.give_us_a_review_landmine_text_2;

    public static int root_layout = R.id.root_layout;

    public static int btn_layout = R.id.btn_layout;

    public static int give_us_a_review_landmine_text_1 = R.id.give_us_a_review_landmine_text_1;

    public static int give_us_a_review_landmine_main_layout = R.id.give_us_a_review_landmine_main_layout;

    public static int click_iv = R.id.click_iv;

    public static int logo_layout = R.id.logo_layout;

    /**
     * logo1_img and logo2_img are separate ids, as are mark_layout and mark_layout2 below and
     * image_layout and image_layout2 above.
     */
    public static int logo1_img = R.id.logo1_img;

    public static int logo2_img = R.id.logo2_img;

    public static int okBtn = R.id.okBtn;

    public static int mobon_mark = R.id.mobon_mark;

    public static int mark_layout = R.id.mark_layout;

    public static int mark_layout2 = R.id.mark_layout2;

    public static int mark_img = R.id.mark_img;

    public static int mobon_light = R.id.mobon_light;

    public static int fullimg_layout = R.id.fullimg_layout;

    public static int t_video = R.id.t_video;

    public static int fullscreen_custom_content = R.id.fullscreen_custom_content;

    public static int main_content = R.id.main_content;

    public static int top_img = R.id.top_img;

    public static int top_web_view = R.id.top_web_view;

    public static int t_layout = R.id.t_layout;

    public static int skip_tv = R.id.skip_tv;

    public static int webview = R.id.webview;

    /**
     * The three progress_ ids are distinct, so a lookup must use the one its layout actually
     * declares.
     */
    public static int progress_circular = R.id.progress_circular;

    public static int progress_horizontal = R.id.progress_horizontal;

    public static int progress_indicator = R.id.progress_indicator;

    public static int time = R.id.time;

    public static int bacon_bg = R.id.bacon_bg;

    public static int checkbox = R.id.checkbox;

    public static int checked = R.id.checked;

    public static int chronometer = R.id.chronometer;

    public static int closeBtn = R.id.closeBtn;

    public static int container = R.id.container;

    public static int content = R.id.content;

    public static int dialog_button = R.id.dialog_button;

    public static int group_divider = R.id.group_divider;

    public static int italic = R.id.italic;

    public static int none = R.id.none;

    public static int normal = R.id.normal;

    public static int notification_main_column_container = R.id.notification_main_column_container;

    public static int off = R.id.off;

    public static int on = R.id.on;

    public static int pb = R.id.pb;

    public static int radio = R.id.radio;

    public static int search_badge = R.id.search_badge;

    public static int search_bar = R.id.search_bar;

    public static int search_button = R.id.search_button;

    public static int search_close_btn = R.id.search_close_btn;

    public static int search_edit_frame = R.id.search_edit_frame;

    public static int search_go_btn = R.id.search_go_btn;

    public static int search_mag_icon = R.id.search_mag_icon;

    public static int search_plate = R.id.search_plate;

    public static int search_src_text = R.id.search_src_text;

    public static int search_voice_btn = R.id.search_voice_btn;

    public static int select_dialog_listview = R.id.select_dialog_listview;

    public static int split_action_bar = R.id.split_action_bar;

    /**
     * src_atop, src_in and src_over are view ids, not PorterDuff.Mode values. Pass
     * PorterDuff.Mode.SRC_ATOP or a sibling where a blend mode is required.
     */
    public static int src_atop = R.id.src_atop;

    public static int src_in = R.id.src_in;

    public static int src_over = R.id.src_over;

    public static int submit_area = R.id.submit_area;

    public static int t_webview = R.id.t_webview;

    public static int unchecked = R.id.unchecked;

    public static int uniform = R.id.uniform;

    /**
     * wrap_content is a view id, not ViewGroup.LayoutParams.WRAP_CONTENT, which is -2. Using this
     * field as a width or height would give a wrong size.
     */
    public static int wrap_content = R.id.wrap_content;

}
