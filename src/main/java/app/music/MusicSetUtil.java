/*
 * Builds and describes MusicSet values: factory methods give the fixed built-in sets, each tagged
 * with its own id and a localized name, and helpers classify sets by id and turn counts into
 * localized plural text through the application resources. parseMusicSet and toJson use the same
 * field names, so a set written by one can be read back by the other.
 */
package app.music;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import media.adfree.music.mp3player.R;

import org.json.JSONObject;

import model.LibraryItem;
import util.AppHolder;
import util.AppLog;
import util.MusicCompare;

public class MusicSetUtil {

    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createMostPlaySet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet createDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    /**
     * An album, artist or genre set (not a folder); set must be non-null.
     */
    public static boolean isTagSet(MusicSet set) {
        return set.getId() == -5
                || set.getId() == -4
                || set.getId() == -8;
    }

    public static boolean isPathChanged(String oldPath, String newPath) {
        int oldLength = MusicCompare.length(oldPath);
        int newLength = MusicCompare.length(newPath);
        // An old path of length 0 counts as changed only if the new one is non-empty; otherwise
        // plain equality decides, so a non-empty old path against a null new path counts as
        // changed.
        if (oldLength == 0) return newLength != 0;
        return !oldPath.equals(newPath);
    }

    public static String getDisplayPath(MusicSet set) {
        // For id -6 the name holds a path and only its last segment is shown, e.g.
        // /storage/Music/Rock shows Rock.
        if (set.getId() == -6)
            return new File(set.getName()).getName();
        return set.getName();
    }

    public static String formatSetSubtitle(MusicSet set) {
        String trackCount = formatTrackCount(set.getMusicCount());
        // Only id -4 puts an album count in front, giving e.g. "3 <album word> | 20 <track word>",
        // each word taken from the plural resource for that count.
        if (set.getId() == -4)
            return formatAlbumCount(set.getAlbumCount()) + " | " + trackCount;
        return trackCount;
    }

    private static String formatAlbumCount(int albumCount) {
        Context context = AppHolder.getInstance().getApplication();
        return albumCount + " " + context.getResources().getQuantityString(R.plurals.plurals_album, albumCount);
    }

    public static String formatTrackCount(int trackCount) {
        return formatTrackCountText(trackCount);
    }

    public static String formatTrackCountText(int trackCount) {
        Context context = AppHolder.getInstance().getApplication();
        return trackCount + " " + context.getResources().getQuantityString(R.plurals.plurals_track, trackCount);
    }

    public static String formatFolderCount(LibraryItem item) {
        int trackCount = item.getMusicCount();
        // A folder with tracks shows its song count; only a folder without tracks shows how many
        // child items it holds, with the plural chosen for that number.
        if (trackCount > 0) return formatSongCount(trackCount);
        int folderCount = item.getFolderItemCount();
        Context context = AppHolder.getInstance().getApplication();
        return folderCount + " " + context.getResources().getQuantityString(R.plurals.plurals_folder_item, folderCount);
    }

    public static String formatSongCount(int songCount) {
        Context context = AppHolder.getInstance().getApplication();
        return songCount + " " + context.getResources().getQuantityString(R.plurals.plurals_song, songCount);
    }

    public static MusicSet parseMusicSet(String rawJson) {
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            // Missing fields take defaults: id 0, empty name, null description and album path, and
            // 0 for the album id and both counts.
            MusicSet set = new MusicSet(jsonObject.optInt("id"));
            set.setName(jsonObject.optString("name", ""));
            set.setDescription(jsonObject.optString("des", null));
            set.setAlbumId(jsonObject.optLong("album_id", 0));
            set.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            set.setMusicCount(jsonObject.optInt("music_count", 0));
            set.setAlbumCount(jsonObject.optInt("album_count", 0));
            return set;
        } catch (Exception e) {
            // Malformed JSON is logged and gives null, so callers get null rather than an
            // exception.
            AppLog.error(MusicSetUtil.class.getSimpleName(), e);
            return null;
        }
    }

    public static String toJson(MusicSet set) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", set.getId());
            jsonObject.put("name", set.getName());
            // Putting a null value removes the key in Android's JSONObject, so a null name or
            // description is simply absent; parseMusicSet then reads the name back as an empty
            // string and the description as null.
            jsonObject.put("des", set.getDescription());
            jsonObject.put("album_id", set.getAlbumId());
            jsonObject.put("album_net_path", set.getAlbumNetPath());
            jsonObject.put("music_count", set.getMusicCount());
            jsonObject.put("album_count", set.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            // Errors are logged and yield null instead of a string.
            AppLog.error(MusicSetUtil.class.getSimpleName(), e);
            return null;
        }
    }


}
