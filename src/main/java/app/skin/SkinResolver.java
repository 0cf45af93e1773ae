package app.skin;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.MusicSet;

import app.theme.Theme;
import media.adfree.music.mp3player.R;

/**
 * Picks the activity style that matches a theme, and opens a playlist's screen.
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

    /**
     * Opens the screen of one playlist (a list just created from the new-list dialog).
     */
    public static void openPlaylist(Activity activity, MusicSet set) {
        ActivityRelativeAlbum.startAlbum(activity, set, false);
    }
}
