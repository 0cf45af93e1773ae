/*
 * Pairs two MusicSet values given at construction; with no setters, getFirst and getSecond always
 * return those same values.
 */
package app.artwork;

import com.prisario.music.entity.MusicSet;

public class MusicSetPair {
    private MusicSet first;
    private MusicSet second;

    public MusicSetPair(MusicSet first, MusicSet second) {
        this.first = first;
        this.second = second;
    }

    public MusicSet getSecond() {
        return this.second;
    }

    public MusicSet getFirst() {
        return this.first;
    }
}
