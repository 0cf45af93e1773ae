package com.prisario.music.model.youtube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One YouTube page of a category: its title (a string resource), an image or an icon, and its address.
 */
public class YoutubeItem implements Parcelable {
    private final int title;
    private final int imageRes;
    private final int iconRes;
    private final String url;

    public YoutubeItem(int title, int imageRes, int iconRes, String url) {
        this.title = title;
        this.imageRes = imageRes;
        this.iconRes = iconRes;
        this.url = url;
    }

    public int getTitle() {
        return title;
    }

    /**
     * The picture shown for the item, or 0 when it shows its icon instead.
     */
    public int getImageRes() {
        return imageRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeInt(imageRes);
        dest.writeInt(iconRes);
        dest.writeString(url);
    }

    public static final Creator<YoutubeItem> CREATOR = new Creator<YoutubeItem>() {
        @Override
        public YoutubeItem createFromParcel(Parcel in) {
            return new YoutubeItem(in.readInt(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public YoutubeItem[] newArray(int size) {
            return new YoutubeItem[size];
        }
    };
}
