package app.skin;

import android.content.Context;

import app.theme.Theme;
import media.adfree.music.mp3player.R;

/**
 * Picks the activity style that matches a theme.
 */
public final class SkinResolver {

    private SkinResolver() {
    }

    /**
     * The AppCompat style (no action bar) for the theme: light widgets on light surfaces, dark
     * ones on the colour, picture and dark themes.
     */
    public static int resolveThemeStyle(Context context, Theme theme) {
        return theme.isLight() ? R.style.AppTheme : R.style.AppTheme_Dark;
    }
}
