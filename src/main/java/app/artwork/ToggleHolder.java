package app.artwork;

/**
 * Immutable wrapper around a single boolean that is fixed at construction.
 */
public class ToggleHolder {
    private final boolean value;

    public ToggleHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }
}
