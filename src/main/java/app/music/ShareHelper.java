package app.music;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.adfree.music.mp3player.R;

/**
 * Small helpers of the song and set screens: sharing songs' audio files with other apps, marking
 * a search text in a title, the subtitle of a set's "Clear" item, sizing a spacer view, and
 * hiding the navigation bar of a full-screen screen.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    private static Uri uriOf(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    /**
     * Offers one song's audio file to the apps that take audio.
     */
    public static void shareMusic(Context context, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(music));
        intent.putExtra(Intent.EXTRA_SUBJECT, music.getTitle());
        startChooser(context, intent);
    }

    /**
     * Offers several songs' audio files at once.
     */
    public static void shareMusics(Context context, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>(musics.size());
        for (Music music : musics) {
            uris.add(uriOf(music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The text with every occurrence of query (ignoring case) in the given colour; the text as it
     * is when there is no query. A null text gives "".
     */
    public static CharSequence highlightQuery(String text, String query, int color) {
        if (text == null) return "";
        if (TextUtils.isEmpty(query)) return text;
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        SpannableString spannable = new SpannableString(text);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0 && start + lowerQuery.length() <= text.length()) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
        return spannable;
    }

    /**
     * What "Clear" does to a set, shown under the menu item: a playlist or the favourites lose
     * their songs, recently played forgets the plays, most played the play counts. Empty for the
     * sets that cannot be cleared.
     */
    public static String getClearLabel(Context context, MusicSet set) {
        if (set.getId() >= 1) return context.getString(R.string.clear_label_list);
        if (set.getId() == -2) return context.getString(R.string.clear_label_recent_play);
        if (set.getId() == -11) return context.getString(R.string.clear_label_most_play);
        return "";
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The height of the system's navigation bar, 0 when the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Immersive mode for a full-screen screen such as drive mode: while enabled the navigation
     * bar is hidden (a swipe from the edge shows it for a moment); disabled shows it again.
     */
    public static void setImmersiveMode(Activity activity, boolean enabled) {
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(enabled ? visibility | flags : visibility & ~flags);
    }
}
