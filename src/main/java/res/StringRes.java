/*
 * Copies a few R.string ids into public static ints once, when the class first loads. Each is an
 * int handle to pass to getString, not the text itself.
 */
package res;

/**
 * Holds string resource ids copied from R.string when the class is initialised, under the
 * resources' own names.
 */
public abstract class StringRes {
    public static int default_notification_channel_id = R.string.default_notification_channel_id;
    public static int default_notification_channel_name = R.string.default_notification_channel_name;
    public static int k7_scheme = R.string.k7_scheme;
    public static int barcode_lpay_scheme = R.string.barcode_lpay_scheme;
    public static int count_down_timer = R.string.count_down_timer;
}
