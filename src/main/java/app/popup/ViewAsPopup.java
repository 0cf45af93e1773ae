package app.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.Refreshable;
import app.home.fragment.MusicSetListFragment;
import app.music.MusicPreferences;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

import media.adfree.music.mp3player.R;

/**
 * "View as" submenu of a set tab (albums, artists, genres): shows the tab as a list or a grid.
 */
public class ViewAsPopup extends PopupMenuHelper<BaseActivity> {
    private final int type;

    public ViewAsPopup(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        init();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        MusicPreferences.getInstance().setViewAs(type, item.getId() == R.string.view_as_grid ? 1 : 0);
        // The set tabs that are showing rebuild their layout from the stored mode.
        for (Refreshable listener : new ArrayList<>(AudioController.getInstance().getListeners())) {
            if (listener instanceof MusicSetListFragment) {
                ((MusicSetListFragment) listener).refreshLayoutManager();
            }
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        boolean grid = MusicPreferences.getInstance().getViewAs(type) == 1;
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createHeader(R.string.view_as));
        items.add(PopupItem.createCheckable(R.string.view_as_list, !grid));
        items.add(PopupItem.createCheckable(R.string.view_as_grid, grid));
        return items;
    }
}
