/*
 * Single-method interface through which a caller is handed an exception.
 */
package app.event;

public interface Callback {
    void onError(Exception exc);
}
