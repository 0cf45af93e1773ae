/*
 * Checkable sort menu that reads and writes the folder sort style and reverse preferences.
 * buildItems checks rows from the stored values. onItemSelected dismisses the menu, maps the row
 * to a key and passes it to applySort, which saves both preferences and then calls
 * notifyPlayerUpdated.
 */
package app.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.music.MusicPreferences;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

public class PlaylistSortPopup extends PopupMenuHelper<BaseActivity> {

    public PlaylistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null type changes only the reverse flag. Any named key also sets reverse, so "amount" or
     * "date" always turns it off.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null) MusicPreferences.getInstance().setFolderSortStyle(type);
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
        AudioController.getInstance().notifyPlayerUpdated();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("name", true);
                break;
            case R.string.sort_track_number:
                applySort("amount", false);
                break;
            case R.string.sort_add_time:
                applySort("date", false);
                break;
            case R.string.sort_reverse_all:
                // Flips the stored flag and keeps the key, for example "date" with reverse false
                // becomes "date" reversed.
                boolean reverse = MusicPreferences.getInstance().isFolderSortReverse();
                applySort(null, !reverse);
                break;
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        String type = MusicPreferences.getInstance().getFolderSortStyle();
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse();
        ArrayList<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.createHeader(R.string.sort_by));
        // Both title rows share the "name" key, and the reverse flag decides which one is checked.
        // The amount and date rows are checked by key alone.
        menuItems.add(PopupItem.createCheckable(R.string.sort_title, "name".equals(type) && !reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_title_reverse, "name".equals(type) && reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_track_number, "amount".equals(type)));
        menuItems.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(type)));
        menuItems.add(PopupItem.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
