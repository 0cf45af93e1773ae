package app.player;

import com.prisario.music.entity.Music;

/**
 * How a song ended: played to its end, or failed to play.
 */
public class PlayCompletion {
    private final Music music;
    private final boolean failed;
    private final boolean delay;
    private final int errorType;
    private final boolean moveOn;

    private PlayCompletion(Music music, boolean failed, boolean delay, int errorType, boolean moveOn) {
        this.music = music;
        this.failed = failed;
        this.delay = delay;
        this.errorType = errorType;
        this.moveOn = moveOn;
    }

    /**
     * The song reached its end; with delay when playback broke off with an error, so the next song
     * follows after a pause.
     */
    public static PlayCompletion completed(Music music, boolean delay) {
        return new PlayCompletion(music, false, delay, 0, false);
    }

    /**
     * The song could not be played. errorType: 1 the file does not exist, 2 the format cannot be
     * played, 3 the player broke down and the same song is tried again. moveOn: the song was meant
     * to play, so playback goes on after the message.
     */
    public static PlayCompletion failed(Music music, int errorType, boolean moveOn) {
        return new PlayCompletion(music, true, false, errorType, moveOn);
    }

    /**
     * True when the song failed to play.
     */
    public boolean isFailed() {
        return failed;
    }

    public boolean hasDelay() {
        return delay;
    }

    public Music getMusic() {
        return music;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * After a failure: true when playback goes on (next song, or a retry for type 3).
     */
    public boolean shouldMoveOn() {
        return moveOn;
    }

    @Override
    public String toString() {
        return "PlayCompletion{music=" + music.getId() + ", failed=" + failed + ", delay=" + delay
                + ", errorType=" + errorType + ", moveOn=" + moveOn + "}";
    }
}
