package sync;

import java.util.List;

/**
 * What the other edition's export file holds: one item per part to import (each playlist, the
 * favourites, the settings).
 */
public class SyncResult {
    private final List<Item> items;

    SyncResult(List<Item> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    List<Item> getItems() {
        return items;
    }

    /**
     * One part of the export, written into this app's data by apply (on the data thread).
     */
    public static final class Item {
        private final Runnable importer;

        Item(Runnable importer) {
            this.importer = importer;
        }

        void apply() {
            importer.run();
        }
    }
}
