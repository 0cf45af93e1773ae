package event;

/**
 * An event that carries one value to the screens that listen for it, e.g. the equalizer's
 * effect-group state.
 */
public class EventData {

    private final Object data;

    public EventData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
