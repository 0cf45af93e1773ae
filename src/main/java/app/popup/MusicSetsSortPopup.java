/*
 * onItemSelected turns the chosen item into a comparator, or into null for reversing the current
 * order. A background task then sorts a copy of the playlists from getMusicSets(false), numbers
 * them from 1 in that order with setSort, saves them through updatePlaylistSort and notifies the
 * player. buildItems offers the same four items each time, without checkmarks, since no style is
 * stored.
 */
package app.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

import media.adfree.music.mp3player.R;

/**
 * "Sort by" submenu of the playlists page: puts the user's playlists in a new order once (by
 * name or by track count) and stores it as their order, which dragging can change again.
 */
public class MusicSetsSortPopup extends PopupMenuHelper<BaseActivity> {

    public MusicSetsSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        Comparator<MusicSet> byName = Comparator.comparing(MusicSet::getName, String.CASE_INSENSITIVE_ORDER);
        // It is final so the anonymous Runnable below can capture it; null stands for
        // sort_reverse_all.
        final Comparator<MusicSet> order;
        switch (item.getId()) {
            case R.string.sort_title:
                order = byName;
                break;
            case R.string.sort_title_reverse:
                order = byName.reversed();
                break;
            case R.string.sort_track_number:
                // Negating the count puts the largest first, and ties fall back to name: counts
                // 12, 3, 12 on "b", "a", "c" give b, c, a.
                order = Comparator.comparingInt((MusicSet set) -> -set.getMusicCount()).thenComparing(byName);
                break;
            case R.string.sort_reverse_all:
                order = null;
                break;
            default:
                // The header or any other item leaves the order untouched.
                return;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<MusicSet> sets = new ArrayList<>(MusicDataManager.getInstance().getMusicSets(false));
                if (order == null) {
                    Collections.reverse(sets);
                } else {
                    sets.sort(order);
                }
                // Positions start at 1: three playlists get sort values 1, 2 and 3 in list order.
                for (int i = 0; i < sets.size(); i++) {
                    sets.get(i).setSort(i + 1);
                }
                MusicDataManager.getInstance().updatePlaylistSort(sets);
                AudioController.getInstance().notifyPlayerUpdated();
            }
        });
    }

    @Override
    protected List<PopupItem> buildItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createHeader(R.string.sort_by));
        items.add(PopupItem.create(R.string.sort_title));
        items.add(PopupItem.create(R.string.sort_title_reverse));
        items.add(PopupItem.create(R.string.sort_track_number));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }
}
