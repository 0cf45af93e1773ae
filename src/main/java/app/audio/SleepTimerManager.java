package app.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer's state, for the settings row and AudioController. stopMode: 0 counting down
 * (stopTime is the time left in ms), 1 the time is up and playback stops after the current song,
 * 2 off.
 */
public class SleepTimerManager {

    public interface SleepTimerListener {
        void onSleepTimerChanged(int stopMode, long stopTime);
    }

    private static SleepTimerManager instance;

    private final List<SleepTimerListener> listeners = new ArrayList<>();
    private int stopMode = 2;
    private long stopTime;

    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    public void addListener(SleepTimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    public int getStopMode() {
        return stopMode;
    }

    public long getStopTime() {
        return stopTime;
    }

    /**
     * Turns the timer off and tells the listeners (the user cancelled it).
     */
    public void cancel() {
        cancelQuietly();
        for (SleepTimerListener listener : new ArrayList<>(listeners)) {
            listener.onSleepTimerChanged(stopMode, stopTime);
        }
    }

    /**
     * Turns the timer off without telling the listeners (it ran out with the last song).
     */
    public void cancelQuietly() {
        stopMode = 2;
        stopTime = 0;
    }
}
