// Stand-in for the outside library com.lb.library (not available from any registry), written from
// its callers in this project.
package com.lb.library.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions. The answer to a request reaches the requesting
 * activity's onRequestPermissionsResult with the request code.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(PermissionRequest request) {
        ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
    }
}
