/*
 * Holds one style id as a non-final static field.
 */
package app.res;

/**
 * Holds style ids copied from R.style when the class is initialised.
 */
public abstract class StyleRes {
    public static int DialogAnimation_vertical = R.style.DialogAnimation_vertical;
}
