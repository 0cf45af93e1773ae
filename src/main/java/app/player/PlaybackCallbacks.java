package app.player;

import com.prisario.music.entity.Music;

/**
 * What PlayerController reports to AudioController. onMusicUpdated and onCompleted come on the
 * main thread; the other two may come from any thread.
 */
public interface PlaybackCallbacks {

    /**
     * A song was loaded and is ready to play.
     */
    void onMusicUpdated(Music music);

    /**
     * A song ended, or could not be played.
     */
    void onCompleted(PlayCompletion completion);

    /**
     * The position in ms, and the song's duration in ms.
     */
    void onProgressChanged(int position, int duration);

    void onPlayStateChanged(boolean playing);
}
