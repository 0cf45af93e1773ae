package app.artwork;

public class FlagEvent {
    /**
     * The show-directory value is not stored, so an instance carries no state and only its type
     * matters.
     */
    public FlagEvent(boolean showDirectory) {
    }
}
