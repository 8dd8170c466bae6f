/*
 * Holds one styleable array as a non-final static field.
 */
package app.res;

/**
 * Holds styleable arrays copied from R.styleable when the class is initialised.
 */
public abstract class StyleableRes {
    public static int[] ProgressView = R.styleable.ProgressView;
}
