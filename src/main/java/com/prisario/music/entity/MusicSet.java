package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of songs: a playlist, one artist/album/folder/genre, or a built-in list.
 * <p>
 * Ids: positive = playlists (1 = favourites); -1 all tracks, -2 recently played, -3 recently added,
 * -4 artist, -5 album, -6 folder (the name holds the folder path), -8 genre, -9 saved play queue,
 * -11 most played, -14 hidden folders, -15 deleted songs, -16 music directory, -18 hidden songs.
 * Artist, album, folder and genre sets share their type id and are told apart by name.
 */
public class MusicSet implements Parcelable {

    public static final Parcelable.Creator<MusicSet> CREATOR = new Parcelable.Creator<MusicSet>() {
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    private int id;
    private String name;
    private String description;
    private long albumId;
    private String albumNetPath;
    private int musicCount;
    private int albumCount;
    private String path;
    /** Set on an album set opened from an artist; null otherwise. */
    private String extra;
    /** Position in the user's playlist order. */
    private int sort;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    protected MusicSet(Parcel in) {
        // Order must match writeToParcel.
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        path = in.readString();
        extra = in.readString();
        sort = in.readInt();
    }

    /**
     * The set of all tracks.
     */
    public static MusicSet getDefault() {
        return new MusicSet(-1);
    }

    public void copyFrom(MusicSet set) {
        id = set.id;
        name = set.name;
        description = set.description;
        albumId = set.albumId;
        albumNetPath = set.albumNetPath;
        musicCount = set.musicCount;
        albumCount = set.albumCount;
        path = set.path;
        extra = set.extra;
        sort = set.sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /** Artist, album, folder and genre sets all carry their type id. */
    private boolean isGroupItem() {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet set = (MusicSet) o;
        return set.id == id && (!isGroupItem() || Objects.equals(set.name, name));
    }

    @Override
    public int hashCode() {
        return isGroupItem() ? Objects.hash(id, name) : id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(path);
        dest.writeString(extra);
        dest.writeInt(sort);
    }
}
