// Stand-in for the outside library com.lb.library (not available from any registry), written from
// its callers in this project.
package com.lb.library.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.ConfirmDialog;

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

    /**
     * Asks for the permissions; a request with a rationale shows it first and asks only when its
     * positive button is pressed.
     */
    public static void request(PermissionRequest request) {
        if (request.rationale == null) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        request.rationale.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
        };
        ConfirmDialog.show(request.activity, request.rationale);
    }
}
