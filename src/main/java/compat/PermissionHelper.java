/*
 * Passes the context and permission name straight to ContextCompat.checkSelfPermission and returns
 * its int result unchanged.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission check (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
 */
public class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
