package app.artwork;

/**
 * Posted when the swipe-to-change-songs setting changes; carries its new value, fixed at
 * construction.
 */
public class ToggleHolder {
    private final boolean swipeToChangeSongs;

    public ToggleHolder(boolean swipeToChangeSongs) {
        this.swipeToChangeSongs = swipeToChangeSongs;
    }

    public boolean isSwipeToChangeSongs() {
        return this.swipeToChangeSongs;
    }
}
