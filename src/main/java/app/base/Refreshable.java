package app.base;

import app.theme.Theme;

import com.prisario.music.entity.Music;

/**
 * A screen that follows playback: registered with AudioController.addListener and told on the
 * main thread of every change. Every method does nothing by default, so a screen overrides only
 * what it shows.
 */
public interface Refreshable {

    /**
     * Another song is current, or the current song's data changed.
     */
    default void onMusicChanged(Music music) {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    /**
     * The playing position in ms.
     */
    default void updateProgress(int position) {
    }

    /**
     * The play mode (order, repeat, shuffle) changed.
     */
    default void onPlayModeChanged() {
    }

    /**
     * The queue or the library changed: lists load again.
     */
    default void refresh() {
    }

    /**
     * An event object posted with AudioController.notifyListenersObject.
     */
    default void onEvent(Object event) {
    }

    /**
     * The theme or its accent colour changed: the screen colours its views again.
     */
    default void onThemeChanged(Theme theme) {
    }
}
