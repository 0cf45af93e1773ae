package app.audio;

import java.util.Random;

import app.mode.MusicQueue;
import app.mode.PlayModeUtil;

/**
 * What a new PlayQueue takes from outside: the play mode saved last, and the random source its
 * shuffles use.
 */
public class PlayQueueHelper {
    private final Random random = new Random();

    <T> MusicQueue<T> loadMode() {
        return PlayModeUtil.getSavedMode();
    }

    Random getRandom() {
        return random;
    }
}
