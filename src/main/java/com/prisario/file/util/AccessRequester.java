package com.prisario.file.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the user for a storage folder through the system folder picker (Storage Access Framework).
 */
public final class AccessRequester {
    private AccessRequester() {
    }

    /**
     * Opens the folder picker; its tree URI comes back to the activity's onActivityResult under requestCode.
     */
    public static void requestAccess(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }
}
