package app.theme;

import android.view.View;

/**
 * Colours one tagged view for a theme (the name is historical; it has nothing to do with ads).
 * ThemeManager.applyTheme offers every view with a tag to a screen's colorizer first, then to
 * the default ThemeViewColorizer.
 */
public interface NativeAdListener {

    /**
     * @return true if the tag was handled and no other colorizer should touch the view
     */
    boolean applyTheme(Theme theme, Object tag, View view);
}
