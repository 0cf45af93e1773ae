package app.backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.MusicDataManager;
import app.music.MusicSetUtil;

/**
 * Backs the favourites and the user's playlists up to a file in the app's backup folder, and puts
 * them back from such a file. A list keeps its name and its songs by their file paths, so a
 * backup also fits a library that was scanned again. Worker threads only.
 */
public final class BackupManager {
    private static final String PREFIX = "playlists_";
    private static volatile boolean busy;

    private BackupManager() {
    }

    /**
     * True while a backup or a restore runs.
     */
    public static boolean isBusy() {
        return busy;
    }

    public static File getBackupDir(Context context) {
        return new File(context.getExternalFilesDir(null), "backup");
    }

    /**
     * The backup files, newest first.
     */
    public static List<File> getBackups(Context context) {
        File[] files = getBackupDir(context).listFiles((dir, name) -> name.startsWith(PREFIX) && name.endsWith(".json"));
        List<File> backups = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        backups.sort((a, b) -> b.getName().compareTo(a.getName()));
        return backups;
    }

    /**
     * Writes a new backup file; false when it could not be written.
     */
    public static boolean backup(Context context) {
        busy = true;
        try {
            MusicDataManager manager = MusicDataManager.getInstance();
            JSONArray lists = new JSONArray();
            for (MusicSet set : manager.getMusicSets(true)) {
                JSONArray songs = new JSONArray();
                for (Music music : manager.getMusicList(set)) {
                    songs.put(music.getPath());
                }
                lists.put(new JSONObject()
                        .put("favorite", set.getId() == 1)
                        .put("name", set.getName())
                        .put("songs", songs));
            }
            File dir = getBackupDir(context);
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(dir, PREFIX + stamp + ".json");
            Files.write(file.toPath(), new JSONObject().put("lists", lists).toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (JSONException | IOException e) {
            return false;
        } finally {
            busy = false;
        }
    }

    /**
     * Adds the lists of a backup file: each song still in the library goes back into the list of
     * the same name (created when missing), the favourites into the favourites. Returns how many
     * lists were restored, or -1 when the file cannot be read.
     */
    public static int restore(Context context, File file) {
        busy = true;
        try {
            JSONArray lists = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("lists");
            MusicDataManager manager = MusicDataManager.getInstance();
            Map<String, Music> byPath = new HashMap<>();
            for (Music music : manager.getMusicList(MusicSetUtil.createTracksSet(context))) {
                byPath.put(music.getPath(), music);
            }
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                MusicSet set = list.optBoolean("favorite")
                        ? MusicSetUtil.createFavoriteSet(context)
                        : manager.getOrCreatePlaylist(list.getString("name"));
                List<Music> musics = new ArrayList<>();
                JSONArray songs = list.getJSONArray("songs");
                for (int j = 0; j < songs.length(); j++) {
                    Music music = byPath.get(songs.getString(j));
                    if (music != null) musics.add(music);
                }
                manager.addMusicsToSet(musics, set);
            }
            return lists.length();
        } catch (JSONException | IOException e) {
            return -1;
        } finally {
            busy = false;
        }
    }
}
