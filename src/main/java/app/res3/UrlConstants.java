/*
 * Holds one public, non-final scheme prefix that any code may reassign.
 */
package app.res3;

public abstract class UrlConstants {

    public static String httpsPrefix = "https://";

}
