package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own music data, kept next to the device's MediaStore: playlists and their songs,
 * play statistics, hidden folders, song states, renamed sets, the folders chosen for scanning and
 * the lyric files bound to songs.
 * Songs are referred to by their MediaStore _ID.
 */
class MusicDatabase extends SQLiteOpenHelper {

    static final String PLAYLIST = "playlist";
    static final String MEMBER = "playlist_member";
    static final String PLAY_STAT = "play_stat";
    static final String HIDDEN_FOLDER = "hidden_folder";
    static final String MUSIC_STATE = "music_state";
    static final String SET_RENAME = "set_rename";
    static final String SCAN_FOLDER = "scan_folder";
    static final String LYRIC = "lyric";

    MusicDatabase(Context context) {
        super(context, "music_data.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Row 1 is the favourites playlist, so user playlists get ids from 2 on.
        db.execSQL("CREATE TABLE " + PLAYLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, sort INTEGER NOT NULL DEFAULT 0, created INTEGER NOT NULL DEFAULT 0)");
        // Songs of a playlist in their order; set -9 holds the saved play queue.
        db.execSQL("CREATE TABLE " + MEMBER + " (set_id INTEGER NOT NULL, music_id INTEGER NOT NULL,"
                + " sort INTEGER NOT NULL DEFAULT 0, added INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (set_id, music_id))");
        db.execSQL("CREATE TABLE " + PLAY_STAT + " (music_id INTEGER PRIMARY KEY,"
                + " play_count INTEGER NOT NULL DEFAULT 0, last_play INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + HIDDEN_FOLDER + " (path TEXT PRIMARY KEY, added INTEGER NOT NULL DEFAULT 0)");
        // Only songs whose state is not 1 (normal) have a row: 0 hidden or deleted from the
        // library, 2 source file deleted.
        db.execSQL("CREATE TABLE " + MUSIC_STATE + " (music_id INTEGER PRIMARY KEY, state INTEGER NOT NULL,"
                + " time INTEGER NOT NULL DEFAULT 0)");
        // type is the set id (-5 album, -4 artist, -8 genre); original is the name MediaStore gives.
        db.execSQL("CREATE TABLE " + SET_RENAME + " (type INTEGER NOT NULL, original TEXT NOT NULL,"
                + " name TEXT NOT NULL, PRIMARY KEY (type, original))");
        db.execSQL("CREATE TABLE " + SCAN_FOLDER + " (path TEXT PRIMARY KEY)");
        onUpgrade(db, 1, 2);
        ContentValues favorite = new ContentValues();
        favorite.put("_id", 1);
        favorite.put("name", "favorite");
        db.insert(PLAYLIST, null, favorite);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // path is the .lrc file, or a value starting with "NONE" when the user chose no lyric.
            db.execSQL("CREATE TABLE " + LYRIC + " (music_id INTEGER PRIMARY KEY, path TEXT NOT NULL)");
        }
    }
}
