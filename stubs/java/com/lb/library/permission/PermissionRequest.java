// Stand-in for the outside library com.lb.library (not available from any registry), written from
// its callers in this project.
package com.lb.library.permission;

import android.app.Activity;

import dialog.ConfirmDialog;

/**
 * A runtime-permission request: which activity asks, for which permissions, under which request
 * code, and optionally the explanation shown before the system asks. Made with {@link Builder}
 * and sent with {@link PermissionHelper#request}.
 */
public final class PermissionRequest {

    final Activity activity;
    final int requestCode;
    final String[] permissions;
    final ConfirmDialog.ConfirmDialogBuilder rationale;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        rationale = builder.rationale;
    }

    public static final class Builder {

        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private ConfirmDialog.ConfirmDialogBuilder rationale;

        public Builder(Activity activity, int requestCode, String[] permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * A confirm dialog explaining the request; its positive button goes on to ask.
         */
        public Builder setRationale(ConfirmDialog.ConfirmDialogBuilder rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
