package app.audio;

import com.prisario.music.entity.Music;

import java.util.List;

import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.mode.PlayModeUtil;
import app.task.TaskScheduler;

/**
 * Keeps the play queue and its play mode saved, so both survive a restart: the queue goes to set
 * -9 of the database, the mode to the preferences. Saving is debounced: each queue change restarts
 * the wait, and a finished drag in the queue list saves at once with schedule(0).
 */
public class PlayModeHolder {
    private static final long SAVE_DELAY = 1000L;

    /**
     * The queue changed: saves it once no other change followed for a second.
     */
    public void scheduleSave() {
        schedule(SAVE_DELAY);
    }

    /**
     * Saves the queue after delay ms (main thread), replacing a save still pending.
     */
    public void schedule(long delay) {
        TaskScheduler.schedule("savePlayQueue", PlayModeHolder::save, delay);
    }

    private static void save() {
        AudioController controller = AudioController.getInstance();
        // the entries are copied here, on the main thread, and written on the data thread
        List<Music> musics = controller.getMusicList(false);
        PlayModeUtil.saveMode(controller.getPlayMode());
        AsyncRunner.execute(() -> MusicDataManager.getInstance().saveMusicQueue(musics));
    }
}
