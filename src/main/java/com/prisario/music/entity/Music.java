package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One song of the library: a MediaStore audio row plus the app's own data (favourite, state, lyric).
 * Two songs are equal when their ids are equal, so a song built from an id alone finds its entry in a list.
 */
public class Music implements Parcelable {

    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    private int id;
    private String title;
    private String artist;
    private String album;
    private int albumId;
    private int artistId;
    private String path;
    /** Milliseconds. */
    private int duration;
    /** Bytes. */
    private long size;
    /** 1 = a local audio file. */
    private int type = 1;
    /** 1 = in the library, 0 = deleted from the library (source file kept), 2 = source file deleted. */
    private int state = 1;
    /** When the state last changed, in ms; 0 once restored. */
    private long stateTime;
    private boolean favorite;
    /** Bound lyric file; null or a value starting with "NONE" means no lyric. */
    private String lyricPath;
    /** Lyric time offset in ms. */
    private int timeOffset;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    protected Music(Parcel in) {
        // Order must match writeToParcel.
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readInt();
        artistId = in.readInt();
        path = in.readString();
        duration = in.readInt();
        size = in.readLong();
        type = in.readInt();
        state = in.readInt();
        stateTime = in.readLong();
        favorite = in.readInt() != 0;
        lyricPath = in.readString();
        timeOffset = in.readInt();
    }

    /**
     * The song shown when nothing is queued: id -1, no duration.
     */
    public static Music getEmpty() {
        return new Music(-1);
    }

    /**
     * A new object with the same id and data, so the queue does not share the caller's instance.
     */
    public Music copy() {
        Music music = new Music(id);
        music.refreshInfo(this);
        return music;
    }

    /**
     * Takes every field except the id from the given song (used to refresh queue entries).
     */
    public void refreshInfo(Music music) {
        title = music.title;
        artist = music.artist;
        album = music.album;
        albumId = music.albumId;
        artistId = music.artistId;
        path = music.path;
        duration = music.duration;
        size = music.size;
        type = music.type;
        state = music.state;
        stateTime = music.stateTime;
        favorite = music.favorite;
        lyricPath = music.lyricPath;
        timeOffset = music.timeOffset;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The file name, e.g. "a.mp3" for "/storage/Music/a.mp3".
     */
    public String getDisplayName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Only a song with a known duration can be sought.
     */
    public boolean isSeekable() {
        return duration > 0;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The duration as "mm:ss", shown after the file size.
     */
    public String getDetail() {
        int seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateTime() {
        return stateTime;
    }

    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Called after the song was added to a playlist; set 1 is the favourites list.
     */
    public void onAddedToPlaylist(int playlistId) {
        if (playlistId == 1) {
            favorite = true;
        }
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeInt(artistId);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeLong(stateTime);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(lyricPath);
        dest.writeInt(timeOffset);
    }
}
