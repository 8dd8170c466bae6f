/*
 * Keeps the app's layout ids in plain static fields, set from R.layout once when the class loads.
 * Bindings such as ActivitySetupBinding.inflate() read their layout id from here.
 */
package app.res;

/**
 * Holds layout resource ids copied from R.layout when the class is initialised, under the
 * resources' own names.
 */
public abstract class LayoutRes {
    /**
     * These fields are not final, so a value assigned at runtime changes what later inflate()
     * calls use.
     */
    public static int activity_contact_list = R.layout.activity_contact_list;
    public static int activity_frombarcodepages = R.layout.activity_frombarcodepages;
    public static int activity_intro = R.layout.activity_intro;
    public static int activity_main = R.layout.activity_main;
    public static int activity_permissions = R.layout.activity_permissions;
    public static int activity_setup = R.layout.activity_setup;
    public static int activity_system_check = R.layout.activity_system_check;
    public static int fragment_barcode = R.layout.fragment_barcode;
    public static int fragment_mywebview = R.layout.fragment_mywebview;
    public static int fragment_webview = R.layout.fragment_webview;
    public static int fragment_webview_dialog = R.layout.fragment_webview_dialog;
    public static int item_card = R.layout.item_card;
    public static int item_card_indicator = R.layout.item_card_indicator;
    public static int item_contact_list = R.layout.item_contact_list;
    public static int layout_tutorial = R.layout.layout_tutorial;
}
