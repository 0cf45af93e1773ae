/*
 * Each field copies one id of the app's generated R class under the same name, grouped into nested
 * classes by resource kind (layout, view id, string), so the file library can name app resources
 * from its own package. If a listed resource is renamed or removed in the app, this class no
 * longer compiles.
 */
package com.prisario.file;

import media.adfree.music.mp3player.R;

/**
 * The app resources the file library's dialog (DialogCommen) uses, by the names it looks them up with.
 */
public final class FileResourceIds {
    /**
     * No instances; only the static constants are used.
     */
    private FileResourceIds() {
    }

    public static final class LayoutIds {
        public static final int libfile_dialog_commen = R.layout.libfile_dialog_commen;
    }

    public static final class IdIds {
        public static final int libfile_dialog_title = R.id.libfile_dialog_title;
        public static final int libfile_dialog_message = R.id.libfile_dialog_message;
        public static final int libfile_dialog_button_cancel = R.id.libfile_dialog_button_cancel;
        /**
         * Unlike its neighbours, this id has no libfile_ prefix and must keep exactly this name in
         * the app.
         */
        public static final int dialog_button_confirm = R.id.dialog_button_confirm;
    }

    public static final class StringIds {
        public static final int libfile_access_title = R.string.libfile_access_title;
        public static final int libfile_access_message = R.string.libfile_access_message;
        public static final int libfile_access_ok = R.string.libfile_access_ok;
        public static final int libfile_warning_title = R.string.libfile_warning_title;
        public static final int libfile_warning_message = R.string.libfile_warning_message;
        public static final int libfile_dialog_confirm = R.string.libfile_dialog_confirm;
        public static final int libfile_access_result_success = R.string.libfile_access_result_success;
        public static final int libfile_access_result_fail = R.string.libfile_access_result_fail;
    }
}
