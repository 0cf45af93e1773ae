package app.bluetooth;

import android.media.MediaMetadata;

import com.prisario.music.entity.Music;

import app.audio.MediaEventDispatcher;
import app.lyric.LyricLineFollower;
import app.music.MusicPreferences;
import lrc.LyricLine;

/**
 * Lyrics over Bluetooth: while on, the lyric line being sung replaces the song title in the
 * MediaSession metadata, which car stereos and headsets show; the artist field then reads
 * "title - artist". The lyric is the song's .lrc file (the one chosen for it, else the one beside
 * the audio file). The setting is kept in music_preference, which the settings row shows.
 */
public class BluetoothLyricManager extends LyricLineFollower {

    private static final String KEY = "preference_bluetooth_lyric";

    private static BluetoothLyricManager instance;

    // whether a lyric line replaces the title now
    private boolean lineShown;

    public static synchronized BluetoothLyricManager getInstance() {
        if (instance == null) {
            instance = new BluetoothLyricManager();
        }
        return instance;
    }

    private BluetoothLyricManager() {
        if (MusicPreferences.getInstance().getBoolean(KEY, false)) {
            start();
        }
    }

    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean(KEY, enabled);
        if (enabled) {
            start();
        } else {
            if (lineShown) {
                onLineChanged(music, null);
            }
            stop();
        }
    }

    @Override
    protected void onLineChanged(Music music, LyricLine line) {
        lineShown = line != null;
        if (line == null) {
            publish(music, music.getTitle(), music.getArtist());
        } else {
            publish(music, line.getText(), music.getTitle() + " - " + music.getArtist());
        }
    }

    /**
     * The song's metadata as MediaEventDispatcher sends it, with the given title and artist.
     */
    private static void publish(Music music, String title, String artist) {
        MediaEventDispatcher.getSession().setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                .build());
    }
}
