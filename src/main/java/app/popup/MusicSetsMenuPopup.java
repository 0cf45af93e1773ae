/*
 * Menu for a list of sets of one kind, where type decides which rows appear and which sort popup
 * opens. onItemSelected dismisses the menu, then either acts directly or builds a nested popup.
 * That nested popup is shown on the same anchor after the switch.
 */
package app.popup;

import android.content.Intent;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivitySelectAlbums;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicSetUtil;
import app.audio.AudioController;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

import media.adfree.music.mp3player.R;

public class MusicSetsMenuPopup extends PopupMenuHelper<BaseActivity> {
    private List<MusicSet> musicSets;
    /**
     * Compared against -5, -4, -6 and -8 to choose rows and the nested sort popup.
     */
    private int type;

    public MusicSetsMenuPopup(BaseActivity activity, int type, List<MusicSet> musicSets) {
        super(activity, false);
        this.type = type;
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        PopupMenuHelper<BaseActivity> more = null;
        switch (item.getId()) {
            case R.string.select:
                ActivityMusicSetEdit.start(activity, type, musicSets, null);
                break;
            case R.string.select_albums:
                activity.startActivity(new Intent(activity, ActivitySelectAlbums.class));
                break;
            case R.string.shuffle_all: {
                // Plays the set built by MusicSetUtil.createTracksSet, passing null for the track
                // list.
                AudioController.getInstance().setMusicSetOrList(MusicSetUtil.createTracksSet(activity), null);
                break;
            }
            case R.string.view_as: {
                more = new ViewAsPopup(activity, type);
                break;
            }
            case R.string.sort_by:
                // Any other type leaves more null, so nothing opens. buildItems offers sort only
                // for these four values.
                if (type == -5) {
                    more = new AlbumSortPopup(activity);
                } else if (type == -4) {
                    more = new ArtistSortPopup(activity);
                } else if (type == -6) {
                    more = new PlaylistSortPopup(activity);
                } else if (type == -8) {
                    more = new FolderSortPopup(activity);
                }
                break;
        }
        if (more != null) more.show(anchor);
    }

    @Override
    protected List<PopupItem> buildItems() {
        List<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.create(R.string.select));
        menuItems.add(PopupItem.create(R.string.shuffle_all));
        if (type == -5) menuItems.add(PopupItem.create(R.string.select_albums));
        // Type -6 gets a sort row but no view-as row.
        if (type == -5 || type == -4 || type == -8)
            menuItems.add(PopupItem.createSubmenu(R.string.view_as));
        if (type == -5 || type == -6 || type == -4 || type == -8)
            menuItems.add(PopupItem.createSubmenu(R.string.sort_by));
        return menuItems;
    }
}
