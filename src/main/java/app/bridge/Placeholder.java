/*
 * Holds a single static method that does nothing when it is called.
 */
package app.bridge;

public abstract class Placeholder {

    public static void noop() {
        // no-op
    }
}
