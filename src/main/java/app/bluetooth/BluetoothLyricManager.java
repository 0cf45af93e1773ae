package app.bluetooth;

import android.media.MediaMetadata;

import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.audio.AudioController;
import app.audio.MediaEventDispatcher;
import app.base.Refreshable;
import app.data.AsyncRunner;
import app.music.MusicPreferences;
import app.util.MainThreadExecutor;
import lrc.LyricLine;
import util.AppLog;

/**
 * Lyrics over Bluetooth: while on, the lyric line being sung replaces the song title in the
 * MediaSession metadata, which car stereos and headsets show; the artist field then reads
 * "title - artist". The lyric is the song's .lrc file (the one chosen for it, else the one beside
 * the audio file). The setting is kept in music_preference, which the settings row shows.
 */
public class BluetoothLyricManager implements Refreshable {

    private static final String KEY = "preference_bluetooth_lyric";
    // [mm:ss], [mm:ss.xx] or [mm:ss:xx]
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private static BluetoothLyricManager instance;

    private List<LyricLine> lines = Collections.emptyList();
    private Music music;
    // the line last sent, null while the real title is shown
    private LyricLine shownLine;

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
            AudioController.getInstance().removeListener(this);
            if (shownLine != null) {
                publish(music, music.getTitle(), music.getArtist());
            }
            music = null;
            lines = Collections.emptyList();
            shownLine = null;
        }
    }

    private void start() {
        AudioController.getInstance().addListener(this);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        lines = Collections.emptyList();
        shownLine = null;
        if (music == null) {
            return;
        }
        AsyncRunner.execute(() -> {
            List<LyricLine> loaded = readLyric(music);
            MainThreadExecutor.getInstance().post(() -> {
                if (music == this.music) {
                    lines = loaded;
                }
            });
        });
    }

    @Override
    public void updateProgress(int position) {
        long time = position + (music == null ? 0 : music.getTimeOffset());
        LyricLine current = null;
        for (LyricLine line : lines) {
            if (line.getTime() > time) {
                break;
            }
            current = line;
        }
        if (current == shownLine) {
            return;
        }
        shownLine = current;
        if (current == null || current.getText().isEmpty()) {
            publish(music, music.getTitle(), music.getArtist());
        } else {
            publish(music, current.getText(), music.getTitle() + " - " + music.getArtist());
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

    /**
     * The timed lines of the song's .lrc file, sorted by time; none when it has no readable one.
     */
    private static List<LyricLine> readLyric(Music music) {
        String path = music.getLyricPath();
        if (path == null || path.startsWith("NONE")) {
            String audio = music.getPath();
            if (audio == null || audio.lastIndexOf('.') < 0) {
                return Collections.emptyList();
            }
            path = audio.substring(0, audio.lastIndexOf('.')) + ".lrc";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        List<LyricLine> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String text;
            while ((text = reader.readLine()) != null) {
                // A line may carry several times: "[00:12.00][01:30.00]chorus".
                Matcher matcher = TIME.matcher(text);
                int end = 0;
                List<Long> times = new ArrayList<>();
                while (matcher.find() && matcher.start() == end) {
                    String fraction = matcher.group(3) == null ? "0" : (matcher.group(3) + "00").substring(0, 3);
                    times.add(Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000
                            + Long.parseLong(fraction));
                    end = matcher.end();
                }
                for (long time : times) {
                    lines.add(new LyricLine(time, text.substring(end).trim()));
                }
            }
        } catch (Exception e) {
            AppLog.error(BluetoothLyricManager.class.getSimpleName(), e);
            return Collections.emptyList();
        }
        lines.sort(Comparator.comparingLong(LyricLine::getTime));
        return lines;
    }
}
