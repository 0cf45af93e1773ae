/*
 * buildItems offers a different menu for each kind of set that isPlaylist tells apart.
 * onItemSelected turns the chosen item into a style name through styleOf, then takes one of two
 * paths. For a library set it writes the style and reverse flag to MusicPreferences and notifies
 * the player at once. For a playlist it sorts a copy of the songs on a background thread and saves
 * that order with updateMusicSort before notifying.
 */
package app.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.music.MusicPreferences;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

import media.adfree.music.mp3player.R;

/**
 * "Sort by" submenu of one set's songs. The library's own sets (all tracks, recently added, an
 * album, artist, folder or genre) keep the chosen style and direction per set id and list their
 * songs by it; a playlist or the favourites are put in the new order once, which is stored as
 * their order.
 */
public class MusicSetSortPopup extends PopupMenuHelper<BaseActivity> {
    private final MusicSet musicSet;

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        // init runs only after musicSet is assigned, because buildItems reads it through
        // isPlaylist and getId.
        init();
    }

    /**
     * Ids of 1 and above take the one-time reorder path; zero and negative ids are library sets
     * whose style is stored per id.
     */
    private boolean isPlaylist() {
        return musicSet.getId() >= 1;
    }

    /**
     * Both title items map to "title" because direction is kept apart; sort_reverse_all and any
     * other item give null, which leaves the stored style as it is.
     */
    private static String styleOf(int itemId) {
        switch (itemId) {
            case R.string.sort_title:
            case R.string.sort_title_reverse:
                return "title";
            case R.string.sort_artist:
                return "artist";
            case R.string.sort_album:
                return "album";
            case R.string.sort_track:
                return "track";
            case R.string.sort_year:
                return "year";
            case R.string.sort_add_time:
                return "date";
            default:
                return null;
        }
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        final String style = styleOf(item.getId());
        final boolean reverseAll = item.getId() == R.string.sort_reverse_all;
        final boolean reverse = item.getId() == R.string.sort_title_reverse;
        if (!isPlaylist()) {
            MusicPreferences preferences = MusicPreferences.getInstance();
            if (style != null) preferences.setSortStyle(musicSet.getId(), style);
            // sort_reverse_all flips the stored flag; any other item sets it, true only for the
            // reversed title, so a new style clears an earlier reversal. E.g. stored "artist" with
            // reverse true, then sort_album is picked: the style becomes "album" and reverse
            // becomes false.
            preferences.setSortReverse(musicSet.getId(), reverseAll ? !preferences.isSortReverse(musicSet.getId()) : reverse);
            AudioController.getInstance().notifyPlayerUpdated();
            return;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Copied so the reverse or sort works on a list of its own rather than on the one
                // getMusicList returns.
                List<Music> musics = new ArrayList<>(MusicDataManager.getInstance().getMusicList(musicSet));
                if (reverseAll) {
                    Collections.reverse(musics);
                } else {
                    // A null or unknown style still gets the plain title order from orderOf.
                    Comparator<Music> order = orderOf(style);
                    // reversed() flips the whole comparator, tie-breaks included; only the
                    // reversed title item sets reverse here.
                    musics.sort(reverse ? order.reversed() : order);
                }
                MusicDataManager.getInstance().updateMusicSort(musics, musicSet.getId());
                AudioController.getInstance().notifyPlayerUpdated();
            }
        });
    }

    /**
     * The one-time order of a playlist's songs; the date added to the library is not known here,
     * so playlists are not offered that style.
     */
    private static Comparator<Music> orderOf(String style) {
        Comparator<Music> byTitle = Comparator.comparing(Music::getTitle, String.CASE_INSENSITIVE_ORDER);
        // Artist or album groups the songs first and title breaks ties within a group; any other
        // style, track and year included, falls back to title alone.
        if ("artist".equals(style)) {
            return Comparator.comparing(Music::getArtist, String.CASE_INSENSITIVE_ORDER).thenComparing(byTitle);
        } else if ("album".equals(style)) {
            return Comparator.comparing(Music::getAlbum, String.CASE_INSENSITIVE_ORDER).thenComparing(byTitle);
        }
        return byTitle;
    }

    @Override
    protected List<PopupItem> buildItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createHeader(R.string.sort_by));
        // Playlist items carry no checkmarks, because no style is stored for a playlist; its order
        // is written once.
        if (isPlaylist()) {
            items.add(PopupItem.create(R.string.sort_title));
            items.add(PopupItem.create(R.string.sort_title_reverse));
            items.add(PopupItem.create(R.string.sort_artist));
            items.add(PopupItem.create(R.string.sort_album));
        } else {
            int id = musicSet.getId();
            String style = MusicPreferences.getInstance().getSortStyle(id);
            boolean reverse = MusicPreferences.getInstance().isSortReverse(id);
            // Title is split into two checkable items by direction, while the other styles are
            // checked whatever the reverse flag, which only sort_reverse_all toggles.
            items.add(PopupItem.createCheckable(R.string.sort_title, "title".equals(style) && !reverse));
            items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "title".equals(style) && reverse));
            items.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(style)));
            items.add(PopupItem.createCheckable(R.string.sort_album, "album".equals(style)));
            // An album's songs can follow their track numbers.
            if (id == -5) items.add(PopupItem.createCheckable(R.string.sort_track, "track".equals(style)));
            items.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(style)));
            items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(style)));
        }
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }
}
