/*
 * Checks each permission against the application context and returns true at the first one denied.
 */
package com.pelrirex.xunjia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Tells whether the app still lacks any of the given permissions. */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Holding the application context avoids keeping a reference to the calling Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns false when no permissions are passed.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
