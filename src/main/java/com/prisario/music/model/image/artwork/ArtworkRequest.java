package com.prisario.music.model.image.artwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.music.MusicSetUtil;
import util.AppHolder;

/**
 * Whose artwork the user manages, one song or one set, and the custom choice remembered for it.
 * A chosen picture is copied to files/artwork/ under a new name each time, so caches keyed by the
 * path never show an older picture, and its path is kept in the "artwork" preferences under the
 * song's or set's key. An empty path there means the artwork was deleted.
 */
public class ArtworkRequest {

    private final Music music;
    private final MusicSet musicSet;

    private ArtworkRequest(Music music, MusicSet musicSet) {
        this.music = music;
        this.musicSet = musicSet;
    }

    public static ArtworkRequest forMusic(Music music) {
        return new ArtworkRequest(music, null);
    }

    public static ArtworkRequest forMusicSet(MusicSet musicSet) {
        return new ArtworkRequest(null, musicSet);
    }

    /**
     * The song, or null for a set.
     */
    public Music getMusic() {
        return music;
    }

    /**
     * The set, or null for a song.
     */
    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * "music_&lt;id&gt;" or "set_&lt;id&gt;"; artist, album, folder and genre sets share their id
     * and add their name, e.g. "set_-5_Abbey Road".
     */
    public String getKey() {
        if (music != null) {
            return "music_" + music.getId();
        }
        boolean named = MusicSetUtil.isTagSet(musicSet) || musicSet.getId() == -6;
        return "set_" + musicSet.getId() + (named ? "_" + musicSet.getName() : "");
    }

    /**
     * The custom artwork: the path of the copied picture, "" when the artwork was deleted (the
     * default icon shows), or null when none was chosen (the song's or set's own cover applies).
     */
    public String getCustomArtwork() {
        return getPreferences().getString(getKey(), null);
    }

    /**
     * Copies the picked image into app storage and remembers it in place of any earlier choice.
     * It reads and writes files, so it runs off the main thread.
     */
    public void setArtwork(Uri image) throws IOException {
        Context context = AppHolder.getInstance().getContext();
        File dir = new File(context.getFilesDir(), "artwork");
        dir.mkdirs();
        File file = new File(dir, String.valueOf(System.currentTimeMillis()));
        try (InputStream in = context.getContentResolver().openInputStream(image);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        remember(file.getAbsolutePath());
    }

    /**
     * Forgets the custom choice: the song's or set's own cover shows again.
     */
    public void reset() {
        remember(null);
    }

    /**
     * Remembers that no artwork is wanted: the default icon shows even when the song has a cover.
     */
    public void delete() {
        remember("");
    }

    private void remember(String path) {
        String old = getCustomArtwork();
        if (old != null && !old.isEmpty()) {
            new File(old).delete();
        }
        if (path == null) {
            getPreferences().edit().remove(getKey()).apply();
        } else {
            getPreferences().edit().putString(getKey(), path).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        return AppHolder.getInstance().getContext().getSharedPreferences("artwork", Context.MODE_PRIVATE);
    }
}
