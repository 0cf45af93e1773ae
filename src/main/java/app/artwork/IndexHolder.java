package app.artwork;

/**
 * Carries one fixed index, readable through the field or getIndex.
 */
public class IndexHolder {
    public final int index;

    public IndexHolder(int type, int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
