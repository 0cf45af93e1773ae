package app.audio;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;
import app.util.MainThreadExecutor;

/**
 * The sleep timer, set on ActivitySleep and shown on the settings row. stopMode: 0 counting down
 * (stopTime is the time left in ms), 1 waiting for the current song to end (AudioController stops
 * there), 2 off. When the time is up playback pauses, or with the exit operation
 * (MusicPreferences.getAfterTimerOperation() 1) the player and its service close. With "finish the
 * song" (isTimerAfterPlay) a song still playing is first allowed to end. Main thread only.
 */
public class SleepTimerManager {

    public interface SleepTimerListener {
        void onSleepTimerChanged(int stopMode, long stopTime);
    }

    private static SleepTimerManager instance;

    private final List<SleepTimerListener> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private int stopMode = 2;
    private long stopTime;
    // elapsedRealtime at which the countdown ends
    private long endTime;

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
     * Starts counting down from the given time in ms, replacing any running timer.
     */
    public void start(long duration) {
        reset();
        stopMode = 0;
        stopTime = duration;
        endTime = SystemClock.elapsedRealtime() + duration;
        notifyListeners();
        MainThreadExecutor.getInstance().postDelayed(tick, Math.min(1000L, duration));
    }

    /**
     * Stops playback once the current song has ended.
     */
    public void stopAfterSong() {
        reset();
        stopMode = 1;
        AudioController.getInstance().markSleepAfterSong();
        notifyListeners();
    }

    /**
     * Turns the timer off and tells the listeners (the user cancelled it).
     */
    public void cancel() {
        reset();
        notifyListeners();
    }

    /**
     * The song the timer waited for has ended and AudioController stopped there: the timer goes
     * off without the "sleep timer off" toast, and with the exit operation the player closes too.
     */
    public void cancelQuietly() {
        boolean afterSong = stopMode == 1;
        reset();
        notifyListeners();
        if (afterSong && MusicPreferences.getInstance().getAfterTimerOperation() == 1) {
            AudioController.getInstance().stopPlayback(true);
        }
    }

    private void tick() {
        stopTime = endTime - SystemClock.elapsedRealtime();
        if (stopTime > 0) {
            notifyListeners();
            MainThreadExecutor.getInstance().postDelayed(tick, Math.min(1000L, stopTime));
            return;
        }
        AudioController controller = AudioController.getInstance();
        if (MusicPreferences.getInstance().isTimerAfterPlay() && controller.isPlaying()) {
            stopAfterSong();
            return;
        }
        cancel();
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 1) {
            controller.stopPlayback(true);
        } else if (controller.isPlaying()) {
            controller.pause();
        }
    }

    /**
     * Off, with no countdown pending and AudioController's stop-after-song flag cleared (its
     * cancelSleepTimer calls back into cancelQuietly, which then finds the timer already off).
     */
    private void reset() {
        MainThreadExecutor.getInstance().remove(tick);
        boolean afterSong = stopMode == 1;
        stopMode = 2;
        stopTime = 0;
        if (afterSong) {
            AudioController.getInstance().cancelSleepTimer();
        }
    }

    private void notifyListeners() {
        for (SleepTimerListener listener : new ArrayList<>(listeners)) {
            listener.onSleepTimerChanged(stopMode, stopTime);
        }
    }
}
