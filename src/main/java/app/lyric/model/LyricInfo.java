package app.lyric.model;

import java.util.Collections;
import java.util.List;

import lrc.LyricLine;

/**
 * A song's lyric as loaded: where it came from and its timed lines, sorted by time.
 */
public class LyricInfo {
    /** Read from a .lrc file; it can be edited. */
    public static final int TYPE_FILE = 0;
    /** No lyric was found, or the user chose none. */
    public static final int TYPE_NONE = 1;

    private final int type;
    private final String path;
    private final List<LyricLine> lines;

    public LyricInfo(int type, String path, List<LyricLine> lines) {
        this.type = type;
        this.path = path;
        this.lines = lines != null ? lines : Collections.emptyList();
    }

    public int getType() {
        return type;
    }

    /** The .lrc file; null for TYPE_NONE. */
    public String getPath() {
        return path;
    }

    public List<LyricLine> getLines() {
        return lines;
    }
}
