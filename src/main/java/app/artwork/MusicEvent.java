package app.artwork;

import com.prisario.music.entity.Music;

/**
 * A song's data changed (such as its lyric time offset); screens showing the song apply it.
 */
public class MusicEvent {
    private final Music music;

    public MusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
