package app.audio;

import app.music.MusicPreferences;

/**
 * Remembers in the preferences whether music was playing, so it is known at the next start
 * whether the app was left playing.
 */
public class PlayStateStore {
    private static PlayStateStore instance;

    public static synchronized PlayStateStore getInstance() {
        if (instance == null) {
            instance = new PlayStateStore();
        }
        return instance;
    }

    public void setPlaying(boolean playing) {
        MusicPreferences.getInstance().putBoolean("last_playing", playing);
    }
}
