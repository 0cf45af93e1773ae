package app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import app.audio.PlayerManager;
import app.effect.EffectParams;
import app.effect.GainRangeChecker;
import app.music.MusicPreferences;
import app.util.ResultCallback;
import equalizer.EqualizerManager;

/**
 * Plays one song at a time with android.media.MediaPlayer, loaded from the song's file path, and
 * reports to AudioController through PlaybackCallbacks. Works on the main thread.
 * <p>
 * play flags: 1 start playing, 2 play the chosen song (as 1), 4 load anew even when this song is
 * loaded (otherwise a loaded song keeps its position), 8 load without starting, 16 start-up
 * restore (the position is not reported, a seek follows).
 * <p>
 * setFadeDuration sets the fade duration (ms) between songs: each song fades out over its last
 * part and the next fades in; 0 is gapless. With volume fade on, pause and resume fade too.
 */
public class PlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
    private static final int TICK_MS = 100;
    // progress is reported every fifth tick
    private static final int TICKS_PER_PROGRESS = 5;
    private static final int PAUSE_FADE_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GainRangeChecker gain;
    private MediaPlayer mediaPlayer;
    private PlaybackCallbacks callback;
    private Equalizer equalizer;
    private Music music;
    private boolean prepared;
    private boolean playing;
    private boolean reportedPlaying;
    private int duration;
    // the target of a seek still in progress, -1 when none
    private int seekingTo = -1;
    private float speed;
    private float pitch;
    private int fadeDuration;
    private boolean volumeFade;
    private boolean looping;
    // the fade's share of the volume, and its change per tick
    private float fadeVolume = 1f;
    private float fadeStep;
    private boolean pauseAfterFade;
    private int ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            stepFade();
            applyVolume();
            if (playing && ++ticks % TICKS_PER_PROGRESS == 0) {
                reportProgress();
            }
            if (playing || fadeStep != 0) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public PlayerController() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        speed = preferences.getPlaySpeed();
        pitch = preferences.getPlayPitch();
        fadeDuration = preferences.getBoolean("gapless_playback", true) ? 0 : preferences.getInt("fade_duration", 3000);
        volumeFade = preferences.isVolumeFade();
        gain = new GainRangeChecker(preferences.getFloat("preamp_with_tag", 0f), preferences.getFloat("preamp_without_tag", 0f));
    }

    public void setCallback(PlaybackCallbacks callback) {
        this.callback = callback;
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setLooping(looping);
        }
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * A song is loaded and not playing.
     */
    public boolean isPaused() {
        return prepared && !playing;
    }

    public Music getCurrentMusic() {
        return music;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    // ---- playing ----

    public void play(Music music, int flags) {
        boolean start = (flags & 3) != 0;
        if (prepared && music.equals(this.music) && (flags & 4) == 0) {
            if (start && !playing) {
                resume();
            }
            return;
        }
        this.music = music;
        stopTicks();
        playing = false;
        prepared = false;
        if (TextUtils.isEmpty(music.getPath())) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            reportState();
            return;
        }
        if (load(music, start)) {
            callback.onMusicUpdated(music);
            if ((flags & 16) == 0) {
                reportProgress();
            }
            if (start) {
                startPlayback(fadeDuration);
            }
        }
        reportState();
    }

    private boolean load(Music music, boolean start) {
        MediaPlayer mp = player();
        seekingTo = -1;
        mp.reset();
        if (!new File(music.getPath()).exists()) {
            fail(music, 1, start);
            return false;
        }
        try {
            mp.setDataSource(music.getPath());
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            fail(music, 2, start);
            return false;
        }
        prepared = true;
        duration = mp.getDuration();
        return true;
    }

    /**
     * Reported after the current call, so AudioController has finished its own step first.
     */
    private void fail(Music music, int errorType, boolean moveOn) {
        handler.post(() -> callback.onCompleted(PlayCompletion.failed(music, errorType, moveOn)));
    }

    private void startPlayback(int fadeMs) {
        PlayerManager.getInstance().requestFocus();
        pauseAfterFade = false;
        if (fadeMs > 0) {
            if (!mediaPlayer.isPlaying()) {
                fadeVolume = 0f;
            }
            fadeStep = (float) TICK_MS / fadeMs;
        } else {
            fadeVolume = 1f;
            fadeStep = 0f;
        }
        applyVolume();
        mediaPlayer.start();
        playing = true;
        applyParams();
        startTicks();
    }

    /**
     * Continues a loaded song where it stopped.
     */
    public void resume() {
        if (!prepared || playing) {
            return;
        }
        startPlayback(volumeFade ? PAUSE_FADE_MS : 0);
        reportState();
    }

    /**
     * Pauses, after a short fade when volume fade is on.
     */
    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        if (volumeFade) {
            pauseAfterFade = true;
            fadeStep = -(float) TICK_MS / PAUSE_FADE_MS;
            startTicks();
        } else {
            mediaPlayer.pause();
        }
        reportProgress();
        reportState();
    }

    /**
     * Pauses at once, without a fade.
     */
    public void pauseWithoutSlide() {
        playing = false;
        pauseAfterFade = false;
        fadeStep = 0f;
        fadeVolume = 1f;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            reportProgress();
        }
        reportState();
    }

    /**
     * Loads the current song again and goes on at position, playing if it played.
     */
    public void restartAt(int position) {
        if (music == null) {
            return;
        }
        boolean wasPlaying = playing;
        play(music, 4 | 8 | 16);
        seekTo(position, wasPlaying);
    }

    public int getPosition() {
        if (!prepared) {
            return 0;
        }
        return seekingTo >= 0 ? seekingTo : mediaPlayer.getCurrentPosition();
    }

    /**
     * With play, a paused song starts playing at the new position.
     */
    public void seekTo(int position, boolean play) {
        if (!prepared) {
            return;
        }
        seekingTo = position;
        mediaPlayer.seekTo(position);
        callback.onProgressChanged(position, duration);
        if (play && !playing) {
            resume();
        }
    }

    /**
     * Stops playback; release frees the MediaPlayer, otherwise it is kept for the next song.
     * afterStop runs once stopped.
     */
    public void stop(boolean release, Runnable afterStop) {
        stopTicks();
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            if (release) {
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.reset();
            }
        }
        reportState();
        if (afterStop != null) {
            afterStop.run();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seekingTo = -1;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTicks();
        playing = false;
        callback.onCompleted(PlayCompletion.completed(music, false));
        reportState();
    }

    /**
     * An error during playback: a dead player is made anew and the song tried again; otherwise the
     * song counts as ended and the next follows after a pause.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopTicks();
        playing = false;
        prepared = false;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mediaPlayer.release();
            mediaPlayer = null;
            callback.onCompleted(PlayCompletion.failed(music, 3, true));
        } else {
            callback.onCompleted(PlayCompletion.completed(music, true));
        }
        reportState();
        return true;
    }

    // ---- reporting, fades and volume ----

    private void reportState() {
        if (playing != reportedPlaying) {
            reportedPlaying = playing;
            callback.onPlayStateChanged(playing);
        }
    }

    private void reportProgress() {
        if (prepared) {
            callback.onProgressChanged(getPosition(), duration);
        }
    }

    private void startTicks() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopTicks() {
        handler.removeCallbacks(tick);
        fadeStep = 0f;
        fadeVolume = 1f;
        pauseAfterFade = false;
    }

    private void stepFade() {
        if (fadeStep == 0f) {
            return;
        }
        fadeVolume += fadeStep;
        if (fadeVolume >= 1f) {
            fadeVolume = 1f;
            fadeStep = 0f;
        } else if (fadeVolume <= 0f) {
            fadeVolume = 0f;
            fadeStep = 0f;
            if (pauseAfterFade) {
                pauseAfterFade = false;
                mediaPlayer.pause();
                fadeVolume = 1f;
            }
        }
    }

    /**
     * The user's player volume, times the replay-gain preamp (the library reads no ReplayGain
     * tags, so every song takes the preamp for songs without one; MediaPlayer cannot go above
     * full volume), times the fades, times each channel's share of the balance (EqualizerManager;
     * the tick applies a change of it within 100 ms).
     */
    private void applyVolume() {
        if (!prepared) {
            return;
        }
        float volume = PlayerManager.getInstance().getVolume()
                * (float) Math.min(1.0, Math.pow(10.0, gain.getWithoutTag() / 20.0)) * fadeVolume;
        if (fadeDuration > 0 && playing && !looping && duration > 0) {
            int remaining = duration - getPosition();
            if (remaining < fadeDuration) {
                volume *= Math.max(0f, (float) remaining / fadeDuration);
            }
        }
        EqualizerManager balance = EqualizerManager.getInstance();
        mediaPlayer.setVolume(volume * balance.getChannelVolume(true), volume * balance.getChannelVolume(false));
    }

    /**
     * Called when PlayerManager's volume changed.
     */
    public void refreshVolume() {
        applyVolume();
    }

    /**
     * Speed and pitch go to a playing MediaPlayer only: on a paused one they would start playback.
     */
    private void applyParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playing) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
    }

    // ---- settings ----

    /**
     * Sets the playback speed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        applyParams();
    }

    /**
     * The playback speed.
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * Sets the pitch.
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
        applyParams();
    }

    /**
     * The pitch.
     */
    public float getPitch() {
        return pitch;
    }

    public int getAudioSessionId() {
        return player().getAudioSessionId();
    }

    /**
     * Sets the fade duration between songs in ms (0 = gapless).
     */
    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public void setVolumeFadeEnabled(boolean volumeFade) {
        this.volumeFade = volumeFade;
    }

    /**
     * Repeats the current song without end.
     */
    public void setLoop(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setEqualizerEnabled(boolean enabled) {
        if (enabled && equalizer == null) {
            equalizer = new Equalizer(0, getAudioSessionId());
        }
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    /**
     * Lets editor change the replay-gain preamps; when it reports a change the volume follows.
     * With save the preamps are stored.
     */
    public void editReplayGain(ResultCallback<GainRangeChecker> editor, boolean save) {
        if (editor.onResult(gain)) {
            applyVolume();
        }
        if (save) {
            MusicPreferences.getInstance().putFloat("preamp_with_tag", gain.getWithTag());
            MusicPreferences.getInstance().putFloat("preamp_without_tag", gain.getWithoutTag());
        }
    }

    /**
     * Sets speed and pitch together; with save they are stored.
     */
    public void setEffect(EffectParams params, boolean save) {
        speed = params.getSpeed();
        pitch = params.getPitch();
        applyParams();
        if (save) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
    }
}
