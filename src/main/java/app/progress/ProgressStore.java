package app.progress;

import app.audio.AudioController;
import app.music.MusicPreferences;

/**
 * Keeps the current song and its position in the preferences, where the start-up restore reads
 * them back (MusicPreferences.getMusicProgress). While playing, a position is written once it moved
 * a second on from the stored one; a position reported while paused (a seek, a new song) is always
 * written.
 */
public class ProgressStore {
    private static ProgressStore instance;

    public static synchronized ProgressStore getInstance() {
        if (instance == null) {
            instance = new ProgressStore();
        }
        return instance;
    }

    public void setProgress(int position) {
        AudioController controller = AudioController.getInstance();
        int id = controller.getCurrentMusic().getId();
        int[] saved = MusicPreferences.getInstance().getMusicProgress();
        if (id == saved[0] && Math.abs(position - saved[1]) < 1000 && controller.isPlaying()) {
            return;
        }
        MusicPreferences.getInstance().setMusicProgress(id, position);
    }
}
