package app.library;

import android.content.Context;

import app.tab.TabHelper;
import util.AppHolder;

/**
 * The summary of the library order setting: the names of the shown library tabs, in order.
 */
public final class LibraryOrder {

    private LibraryOrder() {
    }

    /**
     * For example "Tracks, Playlists, Albums".
     */
    public static String getOrderSummary() {
        Context context = AppHolder.getInstance().getContext();
        StringBuilder summary = new StringBuilder();
        for (TabHelper.TabItem tab : TabHelper.getTabs()) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(TabHelper.getTabTitle(context, tab.type));
        }
        return summary.toString();
    }
}
