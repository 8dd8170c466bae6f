/*
 * Mirrors each listed int from R.anim in a same-named public static field. The values are copied
 * once, when this abstract class is first initialized.
 */
package app.res;

public abstract class AnimRes {
    public static int anim_activity_left = R.anim.anim_activity_left;
    public static int anim_activity_right = R.anim.anim_activity_right;
    public static int progress_animation = R.anim.progress_animation;
    public static int push_top_in = R.anim.push_top_in;
    public static int push_top_out = R.anim.push_top_out;
    public static int slide_down = R.anim.slide_down;
    public static int slide_in_left = R.anim.slide_in_left;
    public static int slide_out_right = R.anim.slide_out_right;
    public static int slide_up = R.anim.slide_up;
}
