package app.lyric.online;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.prisario.music.entity.Music;

import app.util.ToastUtil;
import media.adfree.music.mp3player.R;

/**
 * Searches the web for a song's lyrics: the query goes to the device's web search (a browser or
 * search app), where the user copies the lyric or saves its .lrc file.
 */
public final class OnlineLyricSearch {

    private OnlineLyricSearch() {
    }

    public static void search(Activity activity, Music music, String name) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, activity.getString(R.string.lyric_search_query, name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.lyric_search_no_app);
        }
    }
}
