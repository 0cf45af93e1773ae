package skin;

import app.theme.NativeAdListener;
import app.theme.Theme;

/**
 * Holds the current theme and the default per-view colorizer.
 */
public interface ThemeProvider {

    NativeAdListener getColorizer();

    void setTheme(Theme theme);

    Theme getCurrentTheme();
}
