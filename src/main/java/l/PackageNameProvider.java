/*
 * Returns the context's own package name; no other package is ever chosen here.
 */
package l;

import android.content.Context;

/** The package whose resources the second notification SDK looks its named resources up in. */
public abstract class PackageNameProvider {

    public static String get(Context context) {
        return context.getPackageName();
    }
}
