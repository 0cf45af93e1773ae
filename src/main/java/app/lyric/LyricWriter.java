package app.lyric;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import util.AppLog;

/**
 * Writes a song's lyric as a .lrc file.
 */
public final class LyricWriter {

    private LyricWriter() {
    }

    /**
     * The .lrc file the song's lyric is written to: its bound lyric file, else a file named after
     * the audio file beside it ("/music/a.mp3" gives "/music/a.lrc").
     */
    public static String buildLrcPath(Music music, String musicPath) {
        String bound = music.getLyricPath();
        if (bound != null && !bound.startsWith("NONE")) {
            return bound;
        }
        int dot = musicPath.lastIndexOf('.');
        return (dot > musicPath.lastIndexOf('/') ? musicPath.substring(0, dot) : musicPath) + ".lrc";
    }

    /**
     * Writes the text in UTF-8, replacing the file; false when it cannot be written.
     */
    public static boolean write(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            AppLog.error(LyricWriter.class.getSimpleName(), e);
            return false;
        }
    }
}
