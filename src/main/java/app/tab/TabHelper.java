package app.tab;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.home.fragment.MusicListFragment;
import app.home.fragment.MusicSetListFragment;
import app.home.fragment.PlaylistFragment;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import media.adfree.music.mp3player.R;

/**
 * The tabs of the library page: their order and which are shown (saved by the tab manager in
 * MusicPreferences' tab string, e.g. "0:1,5:1,1:1,2:1,3:0,4:1" as type:shown pairs), their titles
 * and the page each one opens. A tab is known by its type: 0 tracks, 1 albums, 2 artists,
 * 3 folders, 4 genres, 5 playlists.
 */
public final class TabHelper {

    /**
     * The order and types before the user changes anything; every tab is shown.
     */
    private static final int[] DEFAULT_TYPES = {0, 5, 1, 2, 3, 4};
    /**
     * The title of each type, by type.
     */
    private static final int[] TITLES = {R.string.tracks, R.string.albums, R.string.artists,
            R.string.folders, R.string.genres, R.string.playlists};
    /**
     * The music set id that MusicSetListFragment lists for types 1 to 4.
     */
    private static final int[] SET_IDS = {0, -5, -4, -6, -8};

    private TabHelper() {
    }

    /**
     * One tab and whether the library page shows it.
     */
    public static class TabItem {
        public final int type;
        public boolean selected;

        public TabItem(int type, boolean selected) {
            this.type = type;
            this.selected = selected;
        }

        /**
         * Same type and visibility, so lists of tabs compare equal when they would show the same.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof TabItem && ((TabItem) o).type == type && ((TabItem) o).selected == selected;
        }

        @Override
        public int hashCode() {
            return type * 2 + (selected ? 1 : 0);
        }
    }

    /**
     * Every tab in the saved order with its visibility, as new objects the caller may change.
     * Types the saved string lacks follow in their default order, shown.
     */
    public static List<TabItem> getTabItems() {
        List<TabItem> items = new ArrayList<>();
        boolean[] seen = new boolean[TITLES.length];
        String saved = MusicPreferences.getInstance().getTab();
        if (saved != null) {
            for (String entry : saved.split(",")) {
                String[] pair = entry.split(":");
                int type = Integer.parseInt(pair[0]);
                if (type >= 0 && type < TITLES.length && !seen[type]) {
                    seen[type] = true;
                    items.add(new TabItem(type, "1".equals(pair[1])));
                }
            }
        }
        for (int type : DEFAULT_TYPES) {
            if (!seen[type]) {
                items.add(new TabItem(type, true));
            }
        }
        return items;
    }

    public static void saveTabItems(List<TabItem> items) {
        StringBuilder saved = new StringBuilder();
        for (TabItem item : items) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(item.type).append(':').append(item.selected ? 1 : 0);
        }
        MusicPreferences.getInstance().setTab(saved.toString());
    }

    /**
     * The tabs the library page shows, in order.
     */
    public static List<TabItem> getTabs() {
        List<TabItem> tabs = new ArrayList<>();
        for (TabItem item : getTabItems()) {
            if (item.selected) {
                tabs.add(item);
            }
        }
        return tabs;
    }

    public static int getTabCount(List<TabItem> tabs) {
        return tabs.size();
    }

    public static int getTabType(List<TabItem> tabs, int position) {
        return tabs.get(position).type;
    }

    /**
     * The position of the tab of this type; the first tab when it is not shown.
     */
    public static int getTabIndex(List<TabItem> tabs, int type) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type == type) {
                return i;
            }
        }
        return 0;
    }

    public static String getTabTitle(Context context, int type) {
        return context.getString(TITLES[type]);
    }

    /**
     * The page of a tab: all tracks, the playlists, or the albums, artists, folders or genres.
     */
    public static Fragment createTabFragment(Context context, int type) {
        if (type == 0) {
            return MusicListFragment.newInstance(MusicSetUtil.createTracksSet(context));
        }
        if (type == 5) {
            return PlaylistFragment.newInstance();
        }
        return MusicSetListFragment.newInstance(SET_IDS[type]);
    }
}
