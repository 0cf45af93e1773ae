package app.binding;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data a CommonDialog acts on: one song, several songs and/or a set. It travels in memory
 * (CacheStore) to the dialog's DialogController.
 */
public class ArgumentBuilder {

    private Music music;
    private List<Music> musics;
    private MusicSet musicSet;

    public ArgumentBuilder withMusic(Music music) {
        this.music = music;
        return this;
    }

    public ArgumentBuilder musics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public ArgumentBuilder withMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * The songs given with musics, else the one song given with withMusic; empty with neither.
     */
    public List<Music> getMusicList() {
        if (musics != null) {
            return new ArrayList<>(musics);
        }
        return music != null ? new ArrayList<>(Collections.singletonList(music)) : new ArrayList<>();
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
