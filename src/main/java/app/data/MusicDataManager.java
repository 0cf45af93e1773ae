package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.data.TrackReader.Track;
import media.adfree.music.mp3player.R;
import util.AppHolder;

/**
 * The music library: the device's songs (MediaStore, read by TrackReader) grouped into sets, and
 * the app's own data in MusicDatabase. Callers run it off the main thread (AsyncRunner and the
 * like); every method works synchronously.
 * <p>
 * Set ids: 1 favourites, above 1 user playlists, -1 all tracks, -2 recently played, -3 recently
 * added, -4 artist, -5 album, -6 folder, -8 genre (these four named by the set's name), -9 the
 * saved play queue, -11 most played, -14 a hidden folder (by its path), -15 and -18 songs removed
 * from the library. Lists leave out songs in hidden folders and songs whose state is not 1.
 */
public class MusicDataManager {

    private static MusicDataManager instance;

    private final Context context;
    private final MusicDatabase database;

    private MusicDataManager(Context context) {
        this.context = context;
        this.database = new MusicDatabase(context);
    }

    public static synchronized MusicDataManager getInstance() {
        Context context = AppHolder.getInstance().getContext();
        // A new Application (each Robolectric test starts one) gets a manager of its own.
        if (instance == null || instance.context != context) {
            instance = new MusicDataManager(context);
        }
        return instance;
    }

    // ---- songs and sets ----

    /**
     * The songs of a set in the order it shows them.
     */
    public ArrayList<Music> getMusicList(MusicSet set) {
        SQLiteDatabase db = database.getReadableDatabase();
        int id = set.getId();
        if (id == -15 || id == -18) {
            List<Track> removed = new ArrayList<>();
            for (Track track : readTracks(db)) {
                if (track.music.getState() == 0) removed.add(track);
            }
            removed.sort(Comparator.comparingLong((Track t) -> -t.music.getStateTime()));
            return musicsOf(removed);
        }
        if (id == -14) {
            // The songs of one hidden folder (the set's path), which the other lists leave out.
            List<Track> inFolder = new ArrayList<>();
            for (Track track : readTracks(db)) {
                if (track.music.getState() == 1 && track.folder.equals(set.getPath())) inFolder.add(track);
            }
            inFolder.sort(TrackGrouping.trackOrder(-6));
            return musicsOf(inFolder);
        }
        List<Track> tracks = visibleTracks(db);
        if (id >= 1 || id == -9) {
            return byIds(tracks, readIds(db, "SELECT music_id FROM " + MusicDatabase.MEMBER
                    + " WHERE set_id = ? ORDER BY sort, added", String.valueOf(id)));
        }
        if (id == -2) {
            return byIds(tracks, readIds(db, "SELECT music_id FROM " + MusicDatabase.PLAY_STAT
                    + " WHERE last_play > ? ORDER BY last_play DESC", "0"));
        }
        if (id == -11) {
            return byIds(tracks, readIds(db, "SELECT music_id FROM " + MusicDatabase.PLAY_STAT
                    + " WHERE play_count > ? ORDER BY play_count DESC, last_play DESC", "0"));
        }
        List<Track> members = new ArrayList<>();
        for (Track track : tracks) {
            if (id == -1 || id == -3 || isIn(track, set)) members.add(track);
        }
        members.sort(TrackGrouping.trackOrder(id));
        return musicsOf(members);
    }

    /**
     * The albums (-5), artists (-4), folders (-6), genres (-8) or hidden folders (-14).
     */
    public ArrayList<MusicSet> getMusicSetList(int setId) {
        SQLiteDatabase db = database.getReadableDatabase();
        if (setId != -14) {
            return TrackGrouping.group(visibleTracks(db), setId);
        }
        Map<String, Integer> counts = new HashMap<>();
        for (Track track : readTracks(db)) {
            if (track.music.getState() == 1) counts.merge(track.folder, 1, Integer::sum);
        }
        ArrayList<MusicSet> sets = new ArrayList<>();
        for (String path : readStrings(db, "SELECT path FROM " + MusicDatabase.HIDDEN_FOLDER + " ORDER BY path")) {
            MusicSet set = new MusicSet(-14, path, counts.getOrDefault(path, 0));
            set.setPath(path);
            sets.add(set);
        }
        return sets;
    }

    /**
     * The albums of one artist; each carries the artist as extra, so it lists only that artist's
     * songs of the album.
     */
    public ArrayList<MusicSet> getMusicSets(String artist) {
        List<Track> tracks = new ArrayList<>();
        for (Track track : visibleTracks(database.getReadableDatabase())) {
            if (Objects.equals(track.music.getArtist(), artist)) tracks.add(track);
        }
        ArrayList<MusicSet> sets = TrackGrouping.group(tracks, -5);
        for (MusicSet set : sets) {
            set.setExtra(artist);
        }
        return sets;
    }

    /**
     * A built-in set with its song count, e.g. -18 (hidden songs).
     */
    public MusicSet getMusicSet(int setId) {
        MusicSet set = new MusicSet(setId);
        loadMusicCount(set);
        return set;
    }

    /**
     * The artist (-4) or album (-5) with MediaStore's artist or album id; null when no listed song
     * has it.
     */
    public MusicSet getMusicSet(int setId, int id) {
        List<Track> tracks = visibleTracks(database.getReadableDatabase());
        for (Track track : tracks) {
            if ((setId == -4 ? track.music.getArtistId() : track.music.getAlbumId()) == id) {
                String name = TrackGrouping.nameIn(track, setId);
                for (MusicSet set : TrackGrouping.group(tracks, setId)) {
                    if (set.getName().equals(name)) return set;
                }
            }
        }
        return null;
    }

    public void loadMusicCount(MusicSet set) {
        set.setMusicCount(getMusicList(set).size());
    }

    public int loadMusicCount(int setId) {
        return getMusicList(new MusicSet(setId)).size();
    }

    // ---- playlists ----

    /**
     * The user playlists in their order, after the favourites when includeFavorite is true.
     */
    public ArrayList<MusicSet> getMusicSets(boolean includeFavorite) {
        SQLiteDatabase db = database.getReadableDatabase();
        List<Track> tracks = visibleTracks(db);
        ArrayList<MusicSet> sets = new ArrayList<>();
        if (includeFavorite) {
            sets.add(fillPlaylist(db, tracks, new MusicSet(1, context.getString(R.string.my_favorite), 0)));
        }
        try (Cursor cursor = db.rawQuery("SELECT _id, name, sort FROM " + MusicDatabase.PLAYLIST
                + " WHERE _id > ? ORDER BY sort, _id", new String[]{"1"})) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), 0);
                set.setSort(cursor.getInt(2));
                sets.add(fillPlaylist(db, tracks, set));
            }
        }
        return sets;
    }

    public boolean isNameExist(String name) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), MusicDatabase.PLAYLIST,
                "_id > 1 AND name = ?", new String[]{name}) > 0;
    }

    /**
     * The user playlist with this name, created (last in the order) when there is none.
     */
    public MusicSet getOrCreatePlaylist(String name) {
        SQLiteDatabase db = database.getWritableDatabase();
        List<String> ids = readStrings(db, "SELECT _id FROM " + MusicDatabase.PLAYLIST
                + " WHERE _id > 1 AND name = ?", name);
        if (!ids.isEmpty()) {
            return fillPlaylist(db, visibleTracks(db), new MusicSet(Integer.parseInt(ids.get(0)), name, 0));
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sort), 0) + 1 FROM "
                + MusicDatabase.PLAYLIST, null));
        values.put("created", System.currentTimeMillis());
        return new MusicSet((int) db.insert(MusicDatabase.PLAYLIST, null, values), name, 0);
    }

    /**
     * Adds the songs a set does not hold yet at its end; false when it held them all.
     */
    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        return addMusicsToSets(musics, Collections.singletonList(set));
    }

    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        SQLiteDatabase db = database.getWritableDatabase();
        boolean added = false;
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                for (Music music : musics) {
                    added |= addMember(db, music.getId(), set.getId());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Adds one song to a set (1 = favourites).
     */
    public void addMusicToSet(int musicId, int setId) {
        addMember(database.getWritableDatabase(), musicId, setId);
    }

    /**
     * Takes one song out of a set (1 = favourites).
     */
    public void removeMusicFromSet(int musicId, int setId) {
        database.getWritableDatabase().delete(MusicDatabase.MEMBER, "set_id = ? AND music_id = ?",
                new String[]{String.valueOf(setId), String.valueOf(musicId)});
    }

    /**
     * Stores the songs' order in the set: the list's order.
     */
    public void updateMusicSort(List<Music> musics, int setId) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("sort", i + 1);
                db.update(MusicDatabase.MEMBER, values, "set_id = ? AND music_id = ?",
                        new String[]{String.valueOf(setId), String.valueOf(musics.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each playlist's sort number.
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                ContentValues values = new ContentValues();
                values.put("sort", set.getSort());
                db.update(MusicDatabase.PLAYLIST, values, "_id = ?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Renames a user playlist, or an album (-5), artist (-4) or genre (-8): their songs then show
     * the new name.
     */
    public void renameMusicSet(MusicSet set, String name) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (set.getId() > 0) {
            db.update(MusicDatabase.PLAYLIST, values, "_id = ?", new String[]{String.valueOf(set.getId())});
            return;
        }
        // A set renamed before keeps MediaStore's name as its original.
        if (db.update(MusicDatabase.SET_RENAME, values, "type = ? AND name = ?",
                new String[]{String.valueOf(set.getId()), set.getName()}) == 0) {
            values.put("type", set.getId());
            values.put("original", set.getName());
            db.insertWithOnConflict(MusicDatabase.SET_RENAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void deleteMusicSet(MusicSet set) {
        SQLiteDatabase db = database.getWritableDatabase();
        String[] args = {String.valueOf(set.getId())};
        db.beginTransaction();
        try {
            db.delete(MusicDatabase.MEMBER, "set_id = ?", args);
            db.delete(MusicDatabase.PLAYLIST, "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void removeMusicSets(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deleteMusicSet(set);
        }
    }

    /**
     * Takes songs out of a set: a playlist or the favourites (ids 1 and up) drops them, recently
     * played (-2) forgets when they were played and most played (-11) how often.
     */
    public void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                String musicId = String.valueOf(music.getId());
                if (set.getId() == -2 || set.getId() == -11) {
                    ContentValues values = new ContentValues();
                    values.put(set.getId() == -2 ? "last_play" : "play_count", 0);
                    db.update(MusicDatabase.PLAY_STAT, values, "music_id = ?", new String[]{musicId});
                } else {
                    db.delete(MusicDatabase.MEMBER, "set_id = ? AND music_id = ?",
                            new String[]{String.valueOf(set.getId()), musicId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- play queue and play statistics ----

    /**
     * Stores the play queue as set -9, in its order; a song queued twice is kept once, at its
     * first place.
     */
    public void saveMusicQueue(List<Music> musics) {
        SQLiteDatabase db = database.getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            db.delete(MusicDatabase.MEMBER, "set_id = ?", new String[]{"-9"});
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("set_id", -9);
                values.put("music_id", musics.get(i).getId());
                values.put("sort", i + 1);
                values.put("added", now);
                db.insertWithOnConflict(MusicDatabase.MEMBER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts one play of the song, now (read by recently played -2 and most played -11).
     */
    public void recordPlay(int musicId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String[] args = {String.valueOf(System.currentTimeMillis()), String.valueOf(musicId)};
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("music_id", musicId);
            db.insertWithOnConflict(MusicDatabase.PLAY_STAT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.execSQL("UPDATE " + MusicDatabase.PLAY_STAT + " SET play_count = play_count + 1, last_play = ?"
                    + " WHERE music_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- hiding, song states and scan folders ----

    /**
     * Hides a song (state 0, listed under -15/-18) or brings it back (state 1).
     */
    public void setHidden(Music music, boolean hidden) {
        music.setState(hidden ? 0 : 1);
        updateMusicState(music, true);
    }

    /**
     * Hides or shows the songs of a folder; the set's path is the folder.
     */
    public void setHidden(MusicSet set, boolean hidden) {
        SQLiteDatabase db = database.getWritableDatabase();
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", set.getPath());
            values.put("added", System.currentTimeMillis());
            db.insertWithOnConflict(MusicDatabase.HIDDEN_FOLDER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.delete(MusicDatabase.HIDDEN_FOLDER, "path = ?", new String[]{set.getPath()});
        }
    }

    /**
     * Stores the song's state; with stampTime its state time becomes now (0 for state 1) first.
     */
    public void updateMusicState(Music music, boolean stampTime) {
        if (stampTime) {
            music.setStateTime(music.getState() == 1 ? 0 : System.currentTimeMillis());
        }
        SQLiteDatabase db = database.getWritableDatabase();
        if (music.getState() == 1) {
            db.delete(MusicDatabase.MUSIC_STATE, "music_id = ?", new String[]{String.valueOf(music.getId())});
        } else {
            ContentValues values = new ContentValues();
            values.put("music_id", music.getId());
            values.put("state", music.getState());
            values.put("time", music.getStateTime());
            db.insertWithOnConflict(MusicDatabase.MUSIC_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void updateMusicStates(List<Music> musics) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                updateMusicState(music, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Binds the song to a lyric file; null drops the binding.
     */
    public void setLyricPath(int musicId, String path) {
        SQLiteDatabase db = database.getWritableDatabase();
        if (path == null) {
            db.delete(MusicDatabase.LYRIC, "music_id = ?", new String[]{String.valueOf(musicId)});
        } else {
            ContentValues values = new ContentValues();
            values.put("music_id", musicId);
            values.put("path", path);
            db.insertWithOnConflict(MusicDatabase.LYRIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Songs bound to the lyric file oldPath are bound to newPath; to none when newPath is null.
     */
    public void replaceLyricPath(String oldPath, String newPath) {
        SQLiteDatabase db = database.getWritableDatabase();
        if (newPath == null) {
            db.delete(MusicDatabase.LYRIC, "path = ?", new String[]{oldPath});
        } else {
            ContentValues values = new ContentValues();
            values.put("path", newPath);
            db.update(MusicDatabase.LYRIC, values, "path = ?", new String[]{oldPath});
        }
    }

    /**
     * The folders chosen for scanning; empty means the whole device.
     */
    public ArrayList<String> getScanPaths() {
        return readStrings(database.getReadableDatabase(), "SELECT path FROM " + MusicDatabase.SCAN_FOLDER
                + " ORDER BY path");
    }

    /**
     * Limits the library to these folders and their subfolders; an empty list lifts the limit.
     */
    public void setScanPaths(List<String> paths) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(MusicDatabase.SCAN_FOLDER, null, null);
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                db.insertWithOnConflict(MusicDatabase.SCAN_FOLDER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- helpers ----

    /**
     * The songs MediaStore has for the library, with their favourite flag, state and lyric file.
     */
    private List<Track> readTracks(SQLiteDatabase db) {
        Map<Integer, Map<String, String>> renames = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT type, original, name FROM " + MusicDatabase.SET_RENAME, null)) {
            while (cursor.moveToNext()) {
                renames.computeIfAbsent(cursor.getInt(0), type -> new HashMap<>())
                        .put(cursor.getString(1), cursor.getString(2));
            }
        }
        List<Track> tracks = TrackReader.read(context.getContentResolver(), getScanPaths(), renames);
        Set<Integer> favorites = new HashSet<>(readIds(db, "SELECT music_id FROM " + MusicDatabase.MEMBER
                + " WHERE set_id = ?", "1"));
        Map<Integer, long[]> states = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT music_id, state, time FROM " + MusicDatabase.MUSIC_STATE, null)) {
            while (cursor.moveToNext()) {
                states.put(cursor.getInt(0), new long[]{cursor.getInt(1), cursor.getLong(2)});
            }
        }
        Map<Integer, String> lyrics = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT music_id, path FROM " + MusicDatabase.LYRIC, null)) {
            while (cursor.moveToNext()) {
                lyrics.put(cursor.getInt(0), cursor.getString(1));
            }
        }
        for (Track track : tracks) {
            Music music = track.music;
            music.setFavorite(favorites.contains(music.getId()));
            music.setLyricPath(lyrics.get(music.getId()));
            long[] state = states.get(music.getId());
            if (state != null) {
                music.setState((int) state[0]);
                music.setStateTime(state[1]);
            }
        }
        return tracks;
    }

    /**
     * The songs the lists show: state 1 and outside the hidden folders.
     */
    private List<Track> visibleTracks(SQLiteDatabase db) {
        Set<String> hiddenFolders = new HashSet<>(readStrings(db, "SELECT path FROM " + MusicDatabase.HIDDEN_FOLDER));
        List<Track> visible = new ArrayList<>();
        for (Track track : readTracks(db)) {
            if (track.music.getState() == 1 && !hiddenFolders.contains(track.folder)) visible.add(track);
        }
        return visible;
    }

    private static boolean isIn(Track track, MusicSet set) {
        if (!Objects.equals(TrackGrouping.nameIn(track, set.getId()), set.getName())) return false;
        // An album opened from an artist's page holds only that artist's songs.
        return set.getId() != -5 || set.getExtra() == null || set.getExtra().equals(track.music.getArtist());
    }

    private static MusicSet fillPlaylist(SQLiteDatabase db, List<Track> tracks, MusicSet set) {
        ArrayList<Music> musics = byIds(tracks, readIds(db, "SELECT music_id FROM " + MusicDatabase.MEMBER
                + " WHERE set_id = ? ORDER BY sort, added", String.valueOf(set.getId())));
        set.setMusicCount(musics.size());
        // The cover of a playlist is its first song's album.
        if (!musics.isEmpty()) set.setAlbumId(musics.get(0).getAlbumId());
        return set;
    }

    private static boolean addMember(SQLiteDatabase db, int musicId, int setId) {
        String[] args = {String.valueOf(setId), String.valueOf(musicId)};
        if (DatabaseUtils.queryNumEntries(db, MusicDatabase.MEMBER, "set_id = ? AND music_id = ?", args) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("set_id", setId);
        values.put("music_id", musicId);
        values.put("sort", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sort), 0) + 1 FROM "
                + MusicDatabase.MEMBER + " WHERE set_id = ?", new String[]{args[0]}));
        values.put("added", System.currentTimeMillis());
        db.insert(MusicDatabase.MEMBER, null, values);
        return true;
    }

    /**
     * The songs with these ids, in the ids' order; ids of songs the library does not list are
     * skipped.
     */
    private static ArrayList<Music> byIds(List<Track> tracks, List<Integer> ids) {
        Map<Integer, Music> byId = new HashMap<>();
        for (Track track : tracks) {
            byId.put(track.music.getId(), track.music);
        }
        ArrayList<Music> musics = new ArrayList<>(ids.size());
        for (Integer id : ids) {
            Music music = byId.get(id);
            if (music != null) musics.add(music);
        }
        return musics;
    }

    private static ArrayList<Music> musicsOf(List<Track> tracks) {
        ArrayList<Music> musics = new ArrayList<>(tracks.size());
        for (Track track : tracks) {
            musics.add(track.music);
        }
        return musics;
    }

    private static List<Integer> readIds(SQLiteDatabase db, String sql, String... args) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    private static ArrayList<String> readStrings(SQLiteDatabase db, String sql, String... args) {
        ArrayList<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
