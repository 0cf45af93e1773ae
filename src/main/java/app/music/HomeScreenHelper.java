package app.music;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.entity.MusicSet;

import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.image.MusicSetCoverTarget;

/**
 * Pins a set to the home screen: the launcher is asked for a shortcut with the set's cover (or its
 * default icon) and name, which opens the set's screen. The set travels in the intent as
 * MusicSetUtil JSON under {@link #EXTRA_MUSIC_SET}, since shortcut extras cannot hold a Parcelable.
 */
public final class HomeScreenHelper {

    public static final String EXTRA_MUSIC_SET = "music_set";
    /**
     * The set screen the shortcut opens, named rather than referenced.
     */
    private static final String SET_SCREEN = "com.prisario.music.activity.ActivityRelativeAlbum";

    private HomeScreenHelper() {
    }

    /**
     * Whether the launcher accepts pinned shortcuts.
     */
    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Loads the set's cover at launcher icon size; {@link MusicSetCoverTarget} then calls
     * addShortcut once, with the bitmap or with null when there is none.
     */
    public static void addToHomeScreen(Activity activity, MusicSet set) {
        int size = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        ImageLoader.loadMusicSetBitmap(activity, new MusicSetCoverTarget(set), set, size);
    }

    /**
     * Asks the launcher to pin the set's shortcut; a null bitmap gives the set type's default icon.
     */
    public static void addShortcut(Context context, MusicSet set, Bitmap bitmap) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setClassName(context, SET_SCREEN)
                .putExtra(EXTRA_MUSIC_SET, MusicSetUtil.toJson(set));
        IconCompat icon = bitmap != null ? IconCompat.createWithBitmap(bitmap)
                : IconCompat.createWithResource(context, DefaultIcons.getIconForTypeAndSize(set.getId(), true));
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "set_" + set.getId() + "_" + set.getName())
                .setShortLabel(MusicSetUtil.getDisplayPath(set))
                .setIcon(icon)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
