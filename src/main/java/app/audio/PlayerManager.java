package app.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;
import util.AppHolder;

/**
 * The player's place among the device's audio: its own volume (0..1, on top of the system's),
 * the system music volume with mute, and the audio focus (paused when another app takes it,
 * unless simultaneous play is allowed). Listeners hear of volume changes.
 */
public class PlayerManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Told when a volume changed.
     */
    public interface PlayerListener {
        void refreshEffects();
    }

    private static PlayerManager instance;

    private final AudioManager audioManager;
    private final List<PlayerListener> listeners = new ArrayList<>();
    private boolean focused;
    // playback was paused by a passing loss of focus and goes on when focus comes back
    private boolean resumeOnGain;
    // the system volume before mute
    private int unmutedVolume = -1;

    private PlayerManager() {
        audioManager = (AudioManager) AppHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.refreshEffects();
        }
    }

    // ---- the player's own volume ----

    public float getVolume() {
        return MusicPreferences.getInstance().getFloat("player_volume", 1f);
    }

    public void setVolume(float volume) {
        MusicPreferences.getInstance().putFloat("player_volume", volume);
        AudioController.getInstance().player.refreshVolume();
        notifyListeners();
    }

    // ---- the system music volume ----

    public int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setStreamVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        notifyListeners();
    }

    /**
     * Mute sets the system music volume to 0; unmute brings back the volume before (1 step when
     * there was none).
     */
    public void setMute(boolean mute) {
        if (mute) {
            unmutedVolume = getStreamVolume();
            setStreamVolume(0);
        } else {
            setStreamVolume(unmutedVolume > 0 ? unmutedVolume : 1);
        }
    }

    // ---- audio focus ----

    /**
     * Lets the player play along with other apps: no audio focus is asked for or kept.
     */
    public void setSimultaneousPlay(boolean allowed) {
        MusicPreferences.getInstance().putBoolean("simultaneous_play", allowed);
        if (allowed) {
            release();
        }
    }

    /**
     * Called when playback starts.
     */
    public void requestFocus() {
        if (!focused && !MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
            focused = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Gives the audio focus back (playback stops).
     */
    public void release() {
        if (focused) {
            audioManager.abandonAudioFocus(this);
            focused = false;
        }
        resumeOnGain = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            focused = false;
            resumeOnGain = false;
            controller.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            resumeOnGain = controller.isPlaying();
            controller.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && resumeOnGain) {
            resumeOnGain = false;
            controller.play();
        }
    }
}
