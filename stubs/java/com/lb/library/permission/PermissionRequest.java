// Stand-in for the outside library com.lb.library (not available from any registry), written from
// its callers in this project.
package com.lb.library.permission;

import android.app.Activity;

/**
 * A runtime-permission request: which activity asks, for which permissions, under which request
 * code. Made with {@link Builder} and sent with {@link PermissionHelper#request}.
 */
public final class PermissionRequest {

    final Activity activity;
    final int requestCode;
    final String[] permissions;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
    }

    public static final class Builder {

        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;

        public Builder(Activity activity, int requestCode, String[] permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
