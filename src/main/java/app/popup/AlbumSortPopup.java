/*
 * Shows a checkable menu of album sort orders and stores the one the user picks. buildItems reads
 * the stored style and reverse flag to decide which rows are checked. onItemSelected closes the
 * menu, maps the tapped row to a style key and hands it to applySort, which writes both
 * preferences and then calls notifyPlayerUpdated on AudioController.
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

public class AlbumSortPopup extends PopupMenuHelper<BaseActivity> {

    public AlbumSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null type leaves the stored style unchanged and sets only the reverse flag. Every call
     * overwrites the reverse flag, so choosing any plain style also turns reverse off.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null) MusicPreferences.getInstance().setAlbumSortStyle(type);
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyPlayerUpdated();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("album", false);
                break;
            case R.string.sort_title_reverse:
                applySort("album", true);
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
            case R.string.sort_artist:
                applySort("artist", false);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_add_time:
                applySort("max(date)", false);
                break;
            case R.string.sort_reverse_all:
                // Flips the stored flag without touching the style: with reverse currently true,
                // this passes false.
                boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
                applySort(null, !reverse);
                break;
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        String type = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        ArrayList<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.createHeader(R.string.sort_by));
        // Both title rows use the "album" style and differ only in the reverse flag, so at most
        // one of them is checked. The rows below ignore the flag and stay checked even while
        // reversed.
        menuItems.add(PopupItem.createCheckable(R.string.sort_title, "album".equals(type) && !reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_title_reverse, "album".equals(type) && reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(type)));
        menuItems.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(type)));
        menuItems.add(PopupItem.createCheckable(R.string.sort_track_number, "music_count".equals(type)));
        menuItems.add(PopupItem.createCheckable(R.string.sort_add_time, "max(date)".equals(type)));
        menuItems.add(PopupItem.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
