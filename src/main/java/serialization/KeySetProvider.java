/*
 * Declares a single method that returns a set of keys.
 */
package serialization;

import java.util.Set;

public interface KeySetProvider {
    Set keys();
}
