package app.lyric;

import com.prisario.music.entity.Music;

import java.util.Objects;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.util.MainThreadExecutor;

/**
 * Keeps songs' lyric bindings in step with their lyric files.
 */
public final class LyricManager {

    private LyricManager() {
    }

    /**
     * A lyric file was renamed to newPath, or deleted (newPath null): the songs bound to it follow.
     * onDone then runs on the main thread.
     */
    public static void refreshLyric(String oldPath, String newPath, Runnable onDone) {
        AsyncRunner.execute(() -> {
            MusicDataManager.getInstance().replaceLyricPath(oldPath, newPath);
            MainThreadExecutor.getInstance().post(() -> {
                AudioController.getInstance().updateMusicsByRule((music, index) -> {
                    if (!Objects.equals(music.getLyricPath(), oldPath)) return false;
                    music.setLyricPath(newPath);
                    return true;
                }, null);
                if (onDone != null) onDone.run();
            });
        });
    }

    /**
     * Drops the song's binding, so the .lrc beside it is shown again; onDone, if any, runs after.
     */
    public static void resetLyric(Music music, Runnable onDone) {
        LyricFile.updateLyric(music, null);
        if (onDone != null) onDone.run();
    }
}
