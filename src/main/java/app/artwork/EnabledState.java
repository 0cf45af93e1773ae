/*
 * Holds a single boolean, set only at construction and read through getEnabled.
 */
package app.artwork;

public class EnabledState {
    private boolean enabled;

    public EnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
