/*
 * Serves MediaStore audio rows from an in-memory SQLite table, which query, update and delete each
 * bring in line with the music folder before running their SQL against it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for Android's media provider (MediaStore), which the Robolectric host does not have. It answers
 * MediaStore.Audio.Media queries, updates and deletes from the audio files under the folder named by the system
 * property {@value #FOLDER_PROPERTY}, read again on every call. Title, artist, album, genre, track, year and duration
 * come from the files' tags (jaudiotagger); a file without readable tags gets its file name as title and its folder's
 * name as album, as Android's scanner does. Ids stay the same for a file while the provider lives.
 * The start and the tests register it for MediaStore.AUTHORITY.
 */
public class MediaStoreAudioProvider extends ContentProvider {
    public static final String FOLDER_PROPERTY = "mp3player.music.dir";
    private static final String[] EXTENSIONS = {"mp3", "m4a", "aac", "flac", "ogg", "opus", "wav", "wma", "amr", "mid"};
    private static final String UNKNOWN = "<unknown>";

    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, track INTEGER,"
                + " year INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, is_music INTEGER, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any uri without /audio/media in its path gets null here and 0 from update and delete,
        // while MediaStore also serves images, video and other files.
        if (!isAudio(uri)) return null;
        // The table is rebuilt from disk on every call, so files added to the folder show up at
        // once; MediaStore lists only files its media scanner has already indexed.
        scan();
        return db.query("audio", projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) return 0;
        scan();
        return db.update("audio", values, withId(uri, selection), selectionArgs);
    }

    /** Deletes the files of the matching rows, as MediaStore does, then the rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) return 0;
        scan();
        String where = withId(uri, selection);
        try (Cursor c = db.query("audio", new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("audio", where, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, unlike MediaStore, which creates an entry and returns its
        // content uri.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isAudio(Uri uri) {
        return uri.getPath() != null && uri.getPath().contains("/audio/media");
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) return selection;
        String byId = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    /** Brings the table in line with the folder: new or changed files are read, vanished ones removed. */
    private void scan() {
        List<File> files = new ArrayList<>();
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null) collect(new File(folder), files);
        Map<String, Long> known = new HashMap<>();
        try (Cursor c = db.query("audio", new String[]{"_data", "date_modified"}, null, null, null, null, null)) {
            while (c.moveToNext()) known.put(c.getString(0), c.getLong(1));
        }
        for (File file : files) {
            Long modified = known.remove(file.getAbsolutePath());
            if (modified == null) {
                db.insert("audio", null, read(file));
            } else if (modified != file.lastModified() / 1000) {
                ContentValues values = read(file);
                values.remove("date_added");
                db.update("audio", values, "_data = ?", new String[]{file.getAbsolutePath()});
            }
        }
        for (String gone : known.keySet()) {
            db.delete("audio", "_data = ?", new String[]{gone});
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (isAudioFile(child.getName())) {
                out.add(child);
            }
        }
    }

    private static boolean isAudioFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (lower.endsWith("." + ext)) return true;
        }
        return false;
    }

    private ContentValues read(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String title = name.substring(0, dot), artist = UNKNOWN, album = file.getParentFile().getName(), genre = null;
        int track = 0, year = 0;
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orDefault(tag.getFirst(FieldKey.TITLE), title);
                artist = orDefault(tag.getFirst(FieldKey.ARTIST), artist);
                album = orDefault(tag.getFirst(FieldKey.ALBUM), album);
                genre = orDefault(tag.getFirst(FieldKey.GENRE), null);
                track = leadingNumber(tag.getFirst(FieldKey.TRACK));
                year = leadingNumber(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception | LinkageError e) {
            // Not a readable audio file: it keeps the names taken from its path.
        }
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", idOf(artistIds, artist));
        values.put("album", album);
        values.put("album_id", idOf(albumIds, album));
        values.put("genre", genre);
        values.put("track", track);
        values.put("year", year);
        values.put("duration", duration);
        values.put("_size", file.length());
        values.put("date_added", now);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Every file gets is_music 1, while Android's scanner leaves it unset for files in
        // ringtone, alarm or notification folders.
        values.put("is_music", 1);
        return values;
    }

    private static String orDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    private static int leadingNumber(String value) {
        int i = 0;
        while (value != null && i < value.length() && Character.isDigit(value.charAt(i))) i++;
        return i == 0 ? 0 : Integer.parseInt(value.substring(0, Math.min(i, 9)));
    }

    private static long idOf(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }
}
