package app.audio;

import app.music.MusicPreferences;

/**
 * Whether song lists show the quality badge (SQ/HQ) next to a song; on unless turned off in the
 * settings.
 */
public final class DisplayConfig {
    private static final String KEY = "show_quality_logo";

    private DisplayConfig() {
    }

    public static boolean isQualityFlagShown() {
        return MusicPreferences.getInstance().getBoolean(KEY, true);
    }

    public static void setQualityLogoVisible(boolean visible) {
        MusicPreferences.getInstance().putBoolean(KEY, visible);
    }
}
