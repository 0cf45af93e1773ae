/*
 * start() registers with AudioController and loads the current song's lyric, and stop()
 * unregisters and clears the state. Each song change makes a new LyricRequest. LyricLoader then
 * looks in the bound file or the .lrc beside the song, and only the newest request's result is
 * kept. Each progress update picks the line being sung and reports it through onLineChanged only
 * when it differs from the last line reported.
 */
package app.lyric;

import android.content.Context;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.base.Refreshable;
import app.lyric.loader.LyricLoader;
import app.lyric.model.LyricInfo;
import lrc.LyricLine;

import java.util.Collections;
import java.util.List;

/**
 * Follows the lyric line being sung while started, for the places that show it outside the app's
 * screens (Bluetooth metadata, the status bar).
 */
public abstract class LyricLineFollower implements Refreshable {
    private List<LyricLine> lines = Collections.emptyList();
    /**
     * Compared by reference in accept, so a late result for an earlier song, or one arriving after
     * stop(), is dropped.
     */
    private LyricRequest request;
    protected Music music;
    // the line last reported; null while no line is sung
    private LyricLine shownLine;

    protected void start() {
        AudioController.getInstance().addListener(this);
        // Called directly so the song already playing loads without waiting for a change event.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    protected void stop() {
        AudioController.getInstance().removeListener(this);
        music = null;
        request = null;
        lines = Collections.emptyList();
        shownLine = null;
    }

    /**
     * The sung line changed; line is null when none is sung (or its text is empty).
     */
    protected abstract void onLineChanged(Music music, LyricLine line);

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        lines = Collections.emptyList();
        shownLine = null;
        if (music == null) {
            request = null;
            return;
        }
        request = new LyricRequest(music);
        LyricLoader.getInstance().load(request, LyricLoader.FLAG_BOUND | LyricLoader.FLAG_BESIDE, new LyricLoadCallback() {
            @Override
            public boolean accept(LyricRequest loaded) {
                return loaded == request;
            }

            @Override
            public void onLoadStart(LyricRequest loaded) {
            }

            @Override
            public void onLyricLoaded(LyricRequest loaded, LyricInfo lyric) {
                lines = lyric.getLines();
                // Applies the new lines at once instead of waiting for the next progress tick.
                updateProgress(AudioController.getInstance().getCurrentPosition());
            }

            @Override
            public boolean isSameContext(Context context) {
                return false;
            }
        });
    }

    @Override
    public void updateProgress(int position) {
        if (music == null) return;
        // The song's offset shifts the lookup: position 10000 with offset 500 searches at 10500
        // ms.
        long time = position + music.getTimeOffset();
        LyricLine current = null;
        // Lines are sorted by time, so the loop ends at the first later line and keeps the last
        // one at or before time. With lines at 0, 12000 and 15000 ms, time 13000 gives the 12000
        // line. Before the first line, current stays null.
        for (LyricLine line : lines) {
            if (line.getTime() > time) {
                break;
            }
            current = line;
        }
        if (current != null && current.getText().isEmpty()) {
            current = null;
        }
        // A reference check, so the subclass hears only real changes and not every tick.
        if (current == shownLine) {
            return;
        }
        shownLine = current;
        onLineChanged(music, current);
    }
}
