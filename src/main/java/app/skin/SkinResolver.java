package app.skin;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.widget.MusicWidget4x1;
import com.prisario.music.widget.MusicWidget4x2;

import java.util.Arrays;
import java.util.List;

import app.theme.Theme;
import media.adfree.music.mp3player.R;
import model.WidgetItem;

/**
 * Picks the activity style that matches a theme, opens a playlist's screen, and lists the app's
 * home-screen widgets.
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

    /**
     * The app's home-screen widgets with their previews and titles, as the widget screen offers
     * them.
     */
    public static List<WidgetItem> getWidgets() {
        return Arrays.asList(
                new WidgetItem(R.drawable.widget_preview_4x1, R.string.widget_music_4x1, MusicWidget4x1.class),
                new WidgetItem(R.drawable.widget_preview_4x2, R.string.widget_music_4x2, MusicWidget4x2.class));
    }
}
