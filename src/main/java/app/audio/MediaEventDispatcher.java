package app.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.prisario.music.entity.Music;

import util.AppHolder;

/**
 * Publishes the current song and the playback state to the platform MediaSession, which the lock
 * screen, Bluetooth devices and MusicPlayService's notification read. It also tells equalizer apps
 * which audio session plays. The session lives as long as the process; MusicPlayService activates
 * it and handles its media buttons while it runs.
 */
public class MediaEventDispatcher {

    private static final long ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
            | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO
            | PlaybackState.ACTION_STOP;

    private static MediaSession session;

    private final Context context;
    // the audio session last announced to equalizer apps, 0 for none
    private int audioSessionId;

    public MediaEventDispatcher() {
        this.context = AppHolder.getInstance().getContext();
        session = new MediaSession(context, "MusicPlayService");
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * The session created with AudioController, so AudioController.getInstance() comes first.
     */
    public static MediaSession getSession() {
        return session;
    }

    /**
     * Playing or paused, from AudioController, at the given position.
     */
    public static void publishState(int position) {
        boolean playing = AudioController.getInstance().isPlaying();
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(ACTIONS)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, playing ? 1f : 0f)
                .build());
    }

    public void sendMetaChanged(Music music, int audioSessionId) {
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                .build());
        if (audioSessionId != this.audioSessionId) {
            if (this.audioSessionId != 0) {
                sendEffectSession(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, this.audioSessionId);
            }
            if (audioSessionId != 0) {
                sendEffectSession(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, audioSessionId);
            }
            this.audioSessionId = audioSessionId;
        }
    }

    public void sendProgress(int position, int duration) {
        publishState(position);
    }

    private void sendEffectSession(String action, int audioSessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
    }
}
