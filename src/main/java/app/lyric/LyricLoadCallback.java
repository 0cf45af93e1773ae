package app.lyric;

import android.content.Context;

import app.lyric.model.LyricInfo;

/**
 * Told about a lyric load. All calls come on the main thread.
 */
public interface LyricLoadCallback {

    /** Whether the loaded lyric is still wanted; a false answer drops it. */
    boolean accept(LyricRequest request);

    void onLoadStart(LyricRequest request);

    /** The lyric found; TYPE_NONE when there is none. */
    void onLyricLoaded(LyricRequest request, LyricInfo lyric);

    /** Whether the callback belongs to the given screen. */
    boolean isSameContext(Context context);
}
