package app.artwork;

import com.prisario.music.entity.Music;

public class MusicEvent {
    /**
     * The music is not stored, so an instance carries no state and only its type matters.
     */
    public MusicEvent(Music music) {
    }
}
