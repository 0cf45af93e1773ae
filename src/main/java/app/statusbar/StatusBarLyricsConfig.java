package app.statusbar;

import app.music.MusicPreferences;

/**
 * The status-bar lyric settings, kept in music_preference: whether the sung line is shown and the
 * colour of its notification.
 */
public class StatusBarLyricsConfig {

    private static final String KEY_ENABLED = "preference_status_bar_lyric";
    private static final String KEY_COLOR = "preference_status_bar_lyric_color";

    /**
     * The colours offered by the settings screen; the first one is the default.
     */
    public static final int[] COLORS = {0xFF2196F3, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF009688, 0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF607D8B};

    public boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean(KEY_ENABLED, false);
    }

    void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean(KEY_ENABLED, enabled);
    }

    public int getColor() {
        return MusicPreferences.getInstance().getInt(KEY_COLOR, COLORS[0]);
    }

    void setColor(int color) {
        MusicPreferences.getInstance().putInt(KEY_COLOR, color);
    }
}
