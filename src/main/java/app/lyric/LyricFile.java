package app.lyric;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;

/**
 * Binds songs to their lyric files.
 */
public final class LyricFile {

    private LyricFile() {
    }

    /**
     * Binds the song to the lyric file (null: back to the .lrc beside it) and stores the binding.
     * The song's entries in the play queue follow, and the lyric views of the playing song reload.
     */
    public static void updateLyric(Music music, String lrcPath) {
        music.setLyricPath(lrcPath);
        int id = music.getId();
        AsyncRunner.execute(() -> MusicDataManager.getInstance().setLyricPath(id, lrcPath));
        AudioController.getInstance().updateMusicWith(music, (entry, given) -> entry.setLyricPath(lrcPath), null);
    }
}
