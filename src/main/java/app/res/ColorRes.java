/*
 * Mirrors each listed int constant of R.color in a public static field of the same name. The
 * values are copied when this abstract class is first initialized.
 */
package app.res;

/**
 * The class is abstract with no declared constructor, so callers use these fields statically,
 * though a subclass could still be created.
 */
public abstract class ColorRes {
    /**
     * The fields are not final, so any code can reassign one and every later reader sees the new
     * value; reading them never rereads R.color.
     */
    public static int k7_ic_launcher_background = R.color.k7_ic_launcher_background;
    public static int light_blue_200 = R.color.light_blue_200;
    public static int light_blue_50 = R.color.light_blue_50;
    public static int light_blue_600 = R.color.light_blue_600;
    public static int light_blue_900 = R.color.light_blue_900;
    public static int app_bar_text_gray = R.color.app_bar_text_gray;
    public static int black = R.color.black;
    public static int colorAccent = R.color.colorAccent;
    public static int colorBackBlack = R.color.colorBackBlack;
    public static int colorBackBlack2 = R.color.colorBackBlack2;
    public static int colorBarcodeBottomBg = R.color.colorBarcodeBottomBg;
    public static int colorGray = R.color.colorGray;
    public static int colorNewGreen = R.color.colorNewGreen;
    public static int colorNewPrimary = R.color.colorNewPrimary;
    public static int colorPointBg = R.color.colorPointBg;
    public static int colorPrimary = R.color.colorPrimary;
    public static int colorPrimaryDark = R.color.colorPrimaryDark;
    public static int colorTopBg = R.color.colorTopBg;
    public static int colorTopLine = R.color.colorTopLine;
    public static int colorTopText = R.color.colorTopText;
    public static int colorTransparent = R.color.colorTransparent;
    /**
     * The code enforces no order; each new R.color entry needs its own line here, or it has no
     * mirror.
     */
    public static int color_00BB78 = R.color.color_00BB78;
    public static int color_0EB26E = R.color.color_0EB26E;
    public static int color_333333 = R.color.color_333333;
    public static int color_4000BB78 = R.color.color_4000BB78;
    public static int color_55595E = R.color.color_55595E;
    public static int color_748195 = R.color.color_748195;
    public static int color_777C84 = R.color.color_777C84;
    public static int color_D9DCE1 = R.color.color_D9DCE1;
    public static int color_F3F6FA = R.color.color_F3F6FA;
    public static int color_F7FAFC = R.color.color_F7FAFC;
    /**
     * Reading any field initializes the whole class, which copies every value above at once.
     */
    public static int white = R.color.white;
}
