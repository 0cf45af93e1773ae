package lyric;

import android.content.Context;

import com.prisario.music.model.lrc.view.LyricView;

import event.LyricStyleChange;

/**
 * Lets a LyricView scroll by itself only while it is visible, its screen is active and auto
 * scroll is on.
 */
public class LyricController {
    private final LyricView lyricView;
    private boolean visible;
    private boolean active;
    private boolean autoScroll;

    public LyricController(Context context, LyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        update();
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        update();
    }

    /**
     * After a style change the view lays its lines out again; the scroll state is applied anew.
     */
    public void applyStyle(LyricStyleChange change) {
        update();
    }

    private void update() {
        lyricView.setAutoScroll(visible && active && autoScroll);
    }
}
