package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The app's colour theme: the accent colour, the text and overlay colours and the background
 * drawables that views are coloured with. Implemented by skin.BaseTheme.
 */
public interface Theme {

    /**
     * 1 = pure colour gradient, 2 = picture, 99 = dark.
     */
    int getThemeType();

    boolean isNightMode();

    boolean isDark();

    /**
     * Light surfaces with dark text.
     */
    boolean isLight();

    boolean isTransparent();

    /**
     * Whether a thin divider separates bars from the content.
     */
    boolean isDividerVisible();

    /**
     * The accent colour.
     */
    int getColor();

    void setColor(int color);

    /**
     * The theme's own preset accent colour (the "default" accent).
     */
    int getPresetColor();

    int getTextColor();

    int getSecondaryTextColor();

    /**
     * Overlay for pressed states and ripples.
     */
    int getPressedColor();

    /**
     * Overlay for selected text.
     */
    int getHighlightColor();

    /**
     * Translucent surface colour for tracks, placeholders and item backgrounds.
     */
    int getBackgroundColor();

    Drawable getBackgroundDrawable();

    Drawable getTitleBackground();

    Drawable getDialogDrawable();

    Drawable getPopupBackground();

    /**
     * Loads what the theme needs (bitmaps) off the main thread; false if it cannot be shown.
     */
    boolean prepareResources(Context context);
}
