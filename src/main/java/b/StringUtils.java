/*
 * Offers a single null-or-empty string check.
 */
package b;

public abstract class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
