package fileops;

import com.prisario.music.entity.Music;

import data.OperationData;

/**
 * The song a file operation works on.
 */
public class MusicOperation extends OperationData {

    private final Music music;

    public MusicOperation(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
