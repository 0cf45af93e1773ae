package app.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.music.MusicPreferences;

/**
 * Reads the device's songs from MediaStore.Audio and keeps those the library takes in: the
 * ringtone, small-file and short-file preferences apply, and when folders were chosen for
 * scanning only songs under them count. Album, artist and genre names the user renamed replace
 * MediaStore's.
 */
final class TrackReader {

    /**
     * A song with the MediaStore values the library groups and sorts by.
     */
    static final class Track {
        final Music music;
        final String folder;
        final String genre;
        final int number;
        final int year;
        /** Seconds, as MediaStore stores it. */
        final long dateAdded;

        Track(Music music, String genre, int number, int year, long dateAdded) {
            this.music = music;
            this.folder = new File(music.getPath()).getParent();
            this.genre = genre;
            this.number = number;
            this.year = year;
            this.dateAdded = dateAdded;
        }
    }

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR};

    private TrackReader() {
    }

    /**
     * renames maps a set id (-5 album, -4 artist, -8 genre) to original name → new name.
     */
    static List<Track> read(ContentResolver resolver, List<String> scanFolders, Map<Integer, Map<String, String>> renames) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // MediaStore marks ringtones, notifications and alarms as not music.
        String selection = preferences.isIgnoreRingtone() ? MediaStore.Audio.Media.IS_MUSIC + " != ?" : null;
        String[] args = preferences.isIgnoreRingtone() ? new String[]{"0"} : null;
        long minSize = preferences.isIgnore50KMusic() ? preferences.getExcludeMusicSize() : 0;
        long minDuration = preferences.isIgnore60SecondsMusic() ? preferences.getExcludeMusicDuration() : 0;
        List<Track> tracks = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, null)) {
            if (cursor == null) return tracks;
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || cursor.getLong(8) < minSize || cursor.getLong(7) < minDuration
                        || !isUnder(path, scanFolders)) {
                    continue;
                }
                Music music = new Music((int) cursor.getLong(0));
                music.setPath(path);
                music.setTitle(cursor.getString(2));
                music.setArtist(renamed(renames, -4, cursor.getString(3)));
                music.setAlbum(renamed(renames, -5, cursor.getString(4)));
                music.setAlbumId((int) cursor.getLong(5));
                music.setArtistId((int) cursor.getLong(6));
                music.setDuration((int) cursor.getLong(7));
                music.setSize(cursor.getLong(8));
                tracks.add(new Track(music, renamed(renames, -8, cursor.getString(10)), cursor.getInt(11),
                        cursor.getInt(12), cursor.getLong(9)));
            }
        }
        return tracks;
    }

    /**
     * True when no folder was chosen, or path lies in one of the chosen folders or below it.
     */
    private static boolean isUnder(String path, List<String> folders) {
        if (folders.isEmpty()) return true;
        for (String folder : folders) {
            if (path.startsWith(folder.endsWith("/") ? folder : folder + "/")) return true;
        }
        return false;
    }

    private static String renamed(Map<Integer, Map<String, String>> renames, int type, String name) {
        Map<String, String> names = renames.get(type);
        String newName = names == null ? null : names.get(name);
        return newName != null ? newName : name;
    }
}
