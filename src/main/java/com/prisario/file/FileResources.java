/*
 * Each field copies one id of the app's generated R class, grouped into lower-case nested classes
 * that mirror R's own. The group named anim holds an animator resource.
 */
package com.prisario.file;

import media.adfree.music.mp3player.R;

/**
 * The app resources the file library's page indicator (CircleIndicator) uses, by the names it looks them up with.
 */
public final class FileResources {
    /**
     * No instances; only the static constants are used.
     */
    private FileResources() {
    }

    public static final class anim {
        public static final int libfile_cursor_scale_alpha = R.animator.libfile_cursor_scale_alpha;
    }

    public static final class drawable {
        public static final int libfile_cursor_white_radius = R.drawable.libfile_cursor_white_radius;
        public static final int libfile_ic_cursor_pressed = R.drawable.libfile_ic_cursor_pressed;
        public static final int libfile_ic_cursor_normal = R.drawable.libfile_ic_cursor_normal;
    }

    public static final class styleable {
        /**
         * The attribute array that obtainStyledAttributes takes for a CircleIndicator.
         */
        public static final int[] CircleIndicator = R.styleable.CircleIndicator;
        /**
         * The CircleIndicator_ints below are indexes into the CircleIndicator array, not resource
         * ids, so they are only meaningful together with that array.
         */
        public static final int CircleIndicator_ci_width = R.styleable.CircleIndicator_ci_width;
        public static final int CircleIndicator_ci_height = R.styleable.CircleIndicator_ci_height;
        public static final int CircleIndicator_ci_margin = R.styleable.CircleIndicator_ci_margin;
        public static final int CircleIndicator_ci_animator = R.styleable.CircleIndicator_ci_animator;
        public static final int CircleIndicator_ci_animator_reverse = R.styleable.CircleIndicator_ci_animator_reverse;
        public static final int CircleIndicator_ci_drawable = R.styleable.CircleIndicator_ci_drawable;
        public static final int CircleIndicator_ci_drawable_unselected = R.styleable.CircleIndicator_ci_drawable_unselected;
    }
}
