package app.artwork;

/**
 * Posted after the play queue was reordered by drag; source tells who reordered it (0 the queue
 * page, 1 the queue dialog). Readable through the field or getSource.
 */
public class IndexHolder {
    public final int source;

    public IndexHolder(int unused, int source) {
        this.source = source;
    }

    public int getSource() {
        return this.source;
    }
}
