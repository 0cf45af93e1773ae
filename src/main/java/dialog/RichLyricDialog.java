package dialog;

import android.content.Context;

import lrc.LyricLine;

/**
 * Rich lyric lines: a line that carries more than its sung text, such as a translation under it
 * (lines of one time joined by LyricReader).
 */
public final class RichLyricDialog {

    private RichLyricDialog() {
    }

    public static boolean hasRichLyric(Context context, LyricLine line) {
        return line != null && line.getText() != null && line.getText().indexOf('\n') >= 0;
    }
}
