/*
 * Exposes one mutable static integer field holding a fixed value for callers to read.
 */
package app.res2;

public abstract class ResourceIds {
    public static int abc_vector_test = 2131165305;
}
