/*
 * Shows a checkable menu of artist sort orders and saves the chosen one. buildItems checks rows
 * from the stored artist style and reverse flag. onItemSelected dismisses the menu, turns the row
 * id into a style key and passes it to applySort, which writes both preferences and then calls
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

public class ArtistSortPopup extends PopupMenuHelper<BaseActivity> {

    public ArtistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * With a null type only the reverse flag changes. Any named style also resets reverse to
     * false, except the reversed title row.
     */
    private void applySort(String type, boolean reverse) {
        if (type != null) {
            MusicPreferences.getInstance().setArtistSortStyle(type);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyPlayerUpdated();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("artist", false);
                break;
            case R.string.sort_title_reverse:
                applySort("artist", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_album_number:
                applySort("album_count", false);
                break;
            case R.string.sort_reverse_all:
                // Inverts the stored flag and keeps the style. For example, a stored "music_count"
                // with reverse false becomes "music_count" reversed.
                boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
                applySort(null, !reverse);
                break;
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        String type = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        ArrayList<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.createHeader(R.string.sort_by));
        // The two title rows share the "artist" key, and the reverse flag decides which of them is
        // checked. The count rows are checked by style alone.
        menuItems.add(PopupItem.createCheckable(R.string.sort_title, "artist".equals(type) && !reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_title_reverse, "artist".equals(type) && reverse));
        menuItems.add(PopupItem.createCheckable(R.string.sort_track_number, "music_count".equals(type)));
        menuItems.add(PopupItem.createCheckable(R.string.sort_album_number, "album_count".equals(type)));
        menuItems.add(PopupItem.create(R.string.sort_reverse_all));
        return menuItems;
    }
}
