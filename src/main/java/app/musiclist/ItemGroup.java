/*
 * Holds one titled section of search results: a full list of rows built from songs or music sets,
 * and a filtered view of it that the adapter displays. setMusics or setMusicSets rebuilds the rows
 * and empties the filtered list, so applyFilter must run afterwards before any row shows.
 */
package app.musiclist;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    private final List<ListItem> allItems;
    private final List<ListItem> filteredItems;
    /**
     * Resource id that the header passes to TextView.setText.
     */
    private final int titleRes;
    private boolean expanded;

    public ItemGroup(int titleRes) {
        this.titleRes = titleRes;
        this.allItems = new ArrayList();
        this.filteredItems = new ArrayList();
    }

    /**
     * Rebuilds filteredItems from allItems, keeping their order; null or empty text keeps every
     * row, and otherwise each row decides through its own matches.
     */
    public void applyFilter(String filterText) {
        this.filteredItems.clear();
        if (TextUtils.isEmpty(filterText)) {
            this.filteredItems.addAll(this.allItems);
        } else {
            for (ListItem item : this.allItems) {
                if (item.matches(filterText)) {
                    this.filteredItems.add(item);
                }
            }
        }
    }

    public ListItem getItem(int position) {
        return this.filteredItems.get(position);
    }

    public int getFilteredCount() {
        return this.filteredItems.size();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ListItem> getFilteredItems() {
        return this.filteredItems;
    }

    public List<ListItem> getAllItems() {
        return this.allItems;
    }

    public int getTitleRes() {
        return this.titleRes;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * A null list leaves the group empty. Each song is wrapped in a MusicItem, which reads its
     * title and artist right away.
     */
    public void setMusics(List<Music> musics) {
        this.allItems.clear();
        this.filteredItems.clear();
        if (musics != null) {
            for (Music m : musics) {
                this.allItems.add(new MusicItem(m));
            }
        }
    }

    public void setMusicSets(List<MusicSet> musicSets) {
        this.allItems.clear();
        this.filteredItems.clear();
        if (musicSets != null) {
            for (MusicSet set : musicSets) {
                this.allItems.add(new MusicSetItem(set));
            }
        }
    }
}
