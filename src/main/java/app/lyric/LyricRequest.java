package app.lyric;

import com.prisario.music.entity.Music;

/**
 * A request for one song's lyric.
 */
public class LyricRequest {
    private final Music music;

    public LyricRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
