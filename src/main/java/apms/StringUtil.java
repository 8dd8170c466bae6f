/*
 * Holds the string checks used across the SDK. containsHtml() decides whether text is rendered as
 * HTML.
 */
package apms;

import java.util.regex.Pattern;

public abstract class StringUtil {

    /**
     * Matches "<" plus a letter, "/" or "!" up to ">", or an entity: "<b>", "</p>" and "&#39;"
     * match, while "a < b" does not.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/!][^>]*>|&[a-zA-Z#0-9]+;");

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** True when the text holds an HTML tag or entity, so it is shown through Html.fromHtml. */
    public static boolean containsHtml(String value) {
        return value != null && HTML_TAG.matcher(value).find();
    }
}
