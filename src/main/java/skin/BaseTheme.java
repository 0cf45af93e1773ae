package skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.theme.Theme;

/**
 * Base of the colour themes (DefaultColorTheme and its kinds). The subclasses give the accent,
 * the surfaces and a few style flags; the text and surface colours follow from those flags.
 */
public abstract class BaseTheme implements Theme {

    @Override
    public abstract int getThemeType();

    /**
     * Whether the surfaces carry a colour or picture with white overlays on it.
     */
    public abstract boolean isTextLight();

    public abstract boolean hasGradient();

    public abstract boolean hasShadow();

    public abstract boolean isBlurred();

    /**
     * Background of the theme's own sheets and menus.
     */
    public abstract Drawable getThemeBackground();

    /**
     * Night mode is the dark theme.
     */
    @Override
    public boolean isNightMode() {
        return isDark();
    }

    @Override
    public boolean isLight() {
        return !isTextLight() && !isDark();
    }

    /**
     * Without a shadow under the bars a divider separates them.
     */
    @Override
    public boolean isDividerVisible() {
        return !hasShadow();
    }

    @Override
    public int getTextColor() {
        return isLight() ? 0xDE000000 : Color.WHITE;
    }

    @Override
    public int getSecondaryTextColor() {
        return isLight() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getBackgroundColor() {
        return isLight() ? 0x0D000000 : 0x1AFFFFFF;
    }

    /**
     * The title bar lets the window background show through.
     */
    @Override
    public Drawable getTitleBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Nothing to load by default, so the theme is always ready.
     */
    @Override
    public boolean prepareResources(Context context) {
        return true;
    }
}
