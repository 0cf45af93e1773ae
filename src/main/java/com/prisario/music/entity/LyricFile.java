/*
 * Carries a lyric file's name and path between components as a Parcelable; writeToParcel writes
 * name then path and the Parcel constructor reads them back in that order, so both must change
 * together.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on storage: its file name (with extension) and full path.
 */
public class LyricFile implements Parcelable {

    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator<LyricFile>() {
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };

    private String name;
    private String path;

    public LyricFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The folder holding the file.
     */
    public String getDirectory() {
        // The path minus its last part, e.g. "/sdcard/lyrics/a.lrc" gives "/sdcard/lyrics"; a bare
        // name such as "a.lrc" has no parent and gives null.
        return new File(path).getParent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }
}
