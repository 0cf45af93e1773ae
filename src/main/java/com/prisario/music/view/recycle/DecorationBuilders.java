/*
 * Holds the builder that collects a colour, height and start inset and turns them into a
 * RecycleDividerDecoration.
 */
package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Builders of the list decorations.
 */
public final class DecorationBuilders {

    /**
     * Private, because the class only groups the builder.
     */
    private DecorationBuilders() {
    }

    /**
     * Builds a {@link RecycleDividerDecoration}: colour from a resource, height and start inset in
     * pixels (defaults: transparent, 1, 0).
     */
    public static class DividerDecorationBuilder {
        private final Context context;
        private int color;
        private int height = 1;
        private int paddingStart;

        public DividerDecorationBuilder(Context context) {
            this.context = context;
        }

        public DividerDecorationBuilder setColorRes(int colorRes) {
            // The colour is resolved at once through the context given to the constructor.
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /**
         * The height is in pixels and becomes both the space reserved under a row and the drawn
         * line height.
         */
        public DividerDecorationBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DividerDecorationBuilder setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
            return this;
        }

        public RecycleDividerDecoration build() {
            // Each call makes a new decoration from the values set so far, so one builder can
            // produce several dividers.
            return new RecycleDividerDecoration(color, height, paddingStart);
        }
    }
}
