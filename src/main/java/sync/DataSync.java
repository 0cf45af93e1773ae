package sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.data.MusicDataManager;
import app.music.MusicPreferences;

/**
 * The import of the other edition's data. That edition exports it as a JSON file in the shared
 * Documents folder: {"playlists": [{"name": ..., "songs": [paths]}], "favourites": [paths],
 * "settings": {key: value}}; songs are matched to this library by their file path.
 */
public final class DataSync {
    private static final String PREFS = "data_sync";
    private static final String KEY_NEED_IMPORT = "need_import";

    private DataSync() {
    }

    /**
     * Screens started while the app runs get the results of a SyncTask through this.
     */
    public interface Listener {
        void onSyncResult(SyncResult result);

        void onSyncCompleted(List<SyncResult.Item> items);

        void onSyncProgress(float progress);
    }

    public static File getExportFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "music_export.json");
    }

    /**
     * Whether the import is to be offered: an export file is there and the user has not yet
     * imported it or said no.
     */
    public static boolean isNeedImport(Context context) {
        return prefs(context).getBoolean(KEY_NEED_IMPORT, true) && getExportFile().isFile();
    }

    public static void setNeedImport(Context context, boolean needImport) {
        prefs(context).edit().putBoolean(KEY_NEED_IMPORT, needImport).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the export file into its items; none when there is no file.
     */
    static SyncResult read() throws IOException, JSONException {
        List<SyncResult.Item> items = new ArrayList<>();
        File file = getExportFile();
        if (!file.isFile()) {
            return new SyncResult(items);
        }
        JSONObject export = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray playlists = export.optJSONArray("playlists");
        for (int i = 0; playlists != null && i < playlists.length(); i++) {
            JSONObject playlist = playlists.getJSONObject(i);
            String name = playlist.getString("name");
            JSONArray songs = playlist.optJSONArray("songs");
            items.add(new SyncResult.Item(() -> {
                MusicDataManager data = MusicDataManager.getInstance();
                data.addMusicsToSet(findByPath(songs), data.getOrCreatePlaylist(name));
            }));
        }
        JSONArray favourites = export.optJSONArray("favourites");
        if (favourites != null) {
            items.add(new SyncResult.Item(() ->
                    MusicDataManager.getInstance().addMusicsToSet(findByPath(favourites), new MusicSet(1))));
        }
        JSONObject settings = export.optJSONObject("settings");
        if (settings != null) {
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, settings.get(key));
            }
            items.add(new SyncResult.Item(() -> MusicPreferences.getInstance().putAll(values)));
        }
        return new SyncResult(items);
    }

    /**
     * The library's songs whose files are named in paths, in the order of paths.
     */
    private static List<Music> findByPath(JSONArray paths) {
        Map<String, Music> byPath = new HashMap<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.getDefault())) {
            byPath.put(music.getPath(), music);
        }
        List<Music> found = new ArrayList<>();
        for (int i = 0; paths != null && i < paths.length(); i++) {
            Music music = byPath.get(paths.optString(i));
            if (music != null) found.add(music);
        }
        return found;
    }
}
