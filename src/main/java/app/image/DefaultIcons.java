/*
 * Maps list items and music set ids to drawable resource ids for default icons. The folder, hidden
 * folder and lyrics getters choose between two drawables with a boolean. The set id lookups use a
 * switch, where genre, album and artist ids can pick a large variant and unknown ids fall back to
 * the list icon.
 */
package app.image;

import media.adfree.music.mp3player.R;

/**
 * 提供应用中各类型项目的默认矢量图标资源ID。
 */
public class DefaultIcons {

    /**
     * Also returned by getLrcIcon(true).
     */
    public static int getTopFolderIcon() {
        return R.drawable.vector_default_folder_t;
    }

    // Folder icon (with optional extra variant)
    public static int getFolderIcon(boolean extra) {
        // For example, getFolderIcon(true) gives vector_default_folder_extra.
        return extra ? R.drawable.vector_default_folder_extra : R.drawable.vector_default_folder;
    }

    // Hidden folder icon
    public static int getHiddenFolderIcon(boolean extra) {
        // The non-extra drawable differs from the one getIconForTypeAndSize returns for id -14.
        return extra ? R.drawable.vector_default_hidden_folder_extra : R.drawable.vector_default_hidden_folder_item;
    }

    // Hidden music file icon
    public static int getHiddenMusicIcon() {
        // Takes no flag; there is a single drawable.
        return R.drawable.vector_hidden_music;
    }

    // Lyrics file icon, or the folder_t icon when extra
    public static int getLrcIcon(boolean extra) {
        return extra ? R.drawable.vector_default_folder_t : R.drawable.vector_default_lrc;
    }

    // Get icon resource for a given set id
    public static int getIconForType(int setId) {
        // Passes isLarge as false, so ids -8, -5 and -4 get their small icons.
        return getIconForTypeAndSize(setId, false);
    }

    // Genre, album and artist have large variants
    public static int getIconForTypeAndSize(int setId, boolean isLarge) {
        // For example, id -5 with isLarge true gives vector_default_album_large, and id 0 or 2
        // falls to the default list icon.
        switch (setId) {
            // This case exists only here; the list variant sends -16 to the default.
            case -16:
                return R.drawable.vector_default_director;
            case -14:
                // Id -14 maps to vector_default_hidden_folder here.
                return R.drawable.vector_default_hidden_folder;
            // Id 1 is the only positive id with its own icon.
            case 1:
                return R.drawable.vector_default_favorite;
            case -11:
                return R.drawable.vector_default_most_play;
            case -8:
                return isLarge ? R.drawable.vector_default_genre_large : R.drawable.vector_default_genre;
            case -6:
                // Id -6 gives the same drawable as getFolderIcon(false).
                return R.drawable.vector_default_folder;
            case -5:
                return isLarge ? R.drawable.vector_default_album_large : R.drawable.vector_default_album;
            case -4:
                return isLarge ? R.drawable.vector_default_artist_large : R.drawable.vector_default_artist;
            case -3:
                return R.drawable.vector_default_recent_add;
            case -2:
                return R.drawable.vector_default_recent_play;
            case -1:
                return R.drawable.vector_default_music;
            default:
                return R.drawable.vector_default_list;
        }
    }

    /**
     * Same as getIconForTypeAndSize, but without the -16 case
     */
    public static int getListIconForType(int setId, boolean isLarge) {
        // Id -16 reaches the default branch and gets vector_default_list.
        switch (setId) {
            case -14:
                return R.drawable.vector_default_hidden_folder;
            case 1:
                return R.drawable.vector_default_favorite;
            case -11:
                return R.drawable.vector_default_most_play;
            case -8:
                return isLarge ? R.drawable.vector_default_genre_large : R.drawable.vector_default_genre;
            case -6:
                return R.drawable.vector_default_folder;
            case -5:
                return isLarge ? R.drawable.vector_default_album_large : R.drawable.vector_default_album;
            case -4:
                return isLarge ? R.drawable.vector_default_artist_large : R.drawable.vector_default_artist;
            case -3:
                return R.drawable.vector_default_recent_add;
            case -2:
                return R.drawable.vector_default_recent_play;
            case -1:
                return R.drawable.vector_default_music;
            default:
                return R.drawable.vector_default_list;
        }
    }
}
