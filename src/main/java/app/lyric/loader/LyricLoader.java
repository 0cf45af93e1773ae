package app.lyric.loader;

import com.prisario.music.entity.Music;

import java.io.File;

import app.data.AsyncRunner;
import app.lyric.LyricLoadCallback;
import app.lyric.LyricReader;
import app.lyric.LyricRequest;
import app.lyric.LyricWriter;
import app.lyric.model.LyricInfo;
import app.util.MainThreadExecutor;

/**
 * Finds and reads songs' lyrics in the background.
 */
public class LyricLoader {
    /** Look at the lyric file bound to the song. */
    public static final int FLAG_BOUND = 1;
    /** Look for a .lrc file named after the audio file beside it. */
    public static final int FLAG_BESIDE = 2;

    private static LyricLoader instance;

    public static synchronized LyricLoader getInstance() {
        if (instance == null) {
            instance = new LyricLoader();
        }
        return instance;
    }

    /**
     * Loads the lyric in the places that flags name; the callback gets it on the main thread.
     */
    public void load(LyricRequest request, int flags, LyricLoadCallback callback) {
        callback.onLoadStart(request);
        AsyncRunner.execute(() -> {
            LyricInfo lyric = find(request.getMusic(), flags);
            MainThreadExecutor.getInstance().post(() -> {
                if (callback.accept(request)) {
                    callback.onLyricLoaded(request, lyric);
                }
            });
        });
    }

    /**
     * The song's lyric: its bound file; with no binding, the .lrc beside the audio file. A binding
     * starting with "NONE" means the user chose no lyric.
     */
    static LyricInfo find(Music music, int flags) {
        String bound = music == null || music.getPath() == null ? "NONE" : music.getLyricPath();
        boolean look = bound == null ? (flags & FLAG_BESIDE) != 0 : !bound.startsWith("NONE") && (flags & FLAG_BOUND) != 0;
        String path = look ? LyricWriter.buildLrcPath(music, music.getPath()) : null;
        LyricInfo lyric = path != null && new File(path).isFile() ? LyricReader.read(path) : null;
        return lyric != null ? lyric : new LyricInfo(LyricInfo.TYPE_NONE, null, null);
    }
}
