package app.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.music.MusicPreferences;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

import media.adfree.music.mp3player.R;

/**
 * Sort chooser of the genres tab: by name or by track count, in either direction. The style
 * ("name" or "amount") and the reverse flag are kept under the genre sort keys, which the library
 * reads when it lists the genres.
 */
public class FolderSortPopup extends PopupMenuHelper<BaseActivity> {
    private static final String KEY_STYLE = "genre_sort_style";
    private static final String KEY_REVERSE = "genre_sort_reverse";

    public FolderSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null style keeps the stored one and writes only the reverse flag.
     */
    private void applySort(String style, boolean reverse) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (style != null) preferences.putString(KEY_STYLE, style);
        preferences.putBoolean(KEY_REVERSE, reverse);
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
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().getBoolean(KEY_REVERSE, false));
                break;
        }
    }

    @Override
    protected List<PopupItem> buildItems() {
        String style = MusicPreferences.getInstance().getString(KEY_STYLE, "name");
        boolean reverse = MusicPreferences.getInstance().getBoolean(KEY_REVERSE, false);
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createHeader(R.string.sort_by));
        items.add(PopupItem.createCheckable(R.string.sort_title, "name".equals(style) && !reverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "name".equals(style) && reverse));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "amount".equals(style)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }
}
