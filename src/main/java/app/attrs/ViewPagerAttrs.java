/*
 * Declares a one-element integer array and an index constant of zero, both mutable statics.
 */
package app.attrs;

/**
 * ViewPager2 styleable attributes
 */
public abstract class ViewPagerAttrs {
    public static int[] ViewPager2 = {0x010100c4};
    public static int ViewPager2_android_orientation = 0x00000000;
}
