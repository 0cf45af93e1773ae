package app.stats;

import com.prisario.music.entity.Music;

import app.artwork.CountUpdateEvent;
import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;

/**
 * Counts plays for the recently played and most played lists. A queue entry counts once each time
 * it becomes current, as soon as it has played for a few seconds, so a song that is only restored
 * or skipped at once does not count.
 */
public class MusicStats {
    private static final int PLAYED_MS = 3000;
    private static MusicStats instance;

    // the current queue entry (matched by identity: an edit of its data is not a new play)
    private Music music;
    private boolean counted;

    public static synchronized MusicStats getInstance() {
        if (instance == null) {
            instance = new MusicStats();
        }
        return instance;
    }

    /**
     * An entry became current, or the current entry's data changed.
     */
    public void record(Music music) {
        if (music != this.music) {
            this.music = music;
            counted = false;
        }
    }

    /**
     * The current song's position while the player reports progress.
     */
    public void recordProgress(int position) {
        if (counted || music == null || music.getId() == -1 || position < PLAYED_MS
                || !AudioController.getInstance().isPlaying()) {
            return;
        }
        counted = true;
        int id = music.getId();
        AsyncRunner.execute(() -> {
            MusicDataManager.getInstance().recordPlay(id);
            // the pages that show these lists or their counts reload
            AudioController.getInstance().notifyListenersObject(new CountUpdateEvent());
        });
    }
}
