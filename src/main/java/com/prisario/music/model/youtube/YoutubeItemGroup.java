/*
 * Holds one YouTube category as a string-resource title and a list of pages and passes it through
 * a Parcel. The title is written first and then the typed list, and they are read back in that
 * order.
 */
package com.prisario.music.model.youtube;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A YouTube category: its title (a string resource) and its pages, in the order they are shown.
 */
public class YoutubeItemGroup implements Parcelable {
    private final int title;
    private final List<YoutubeItem> items;

    public YoutubeItemGroup(int title, List<YoutubeItem> items) {
        this.title = title;
        // The list is stored as given, so YoutubeClickHandler's reordering through getItems
        // changes this group's order.
        this.items = items;
    }

    public int getTitle() {
        return title;
    }

    public List<YoutubeItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeTypedList(items);
    }

    public static final Creator<YoutubeItemGroup> CREATOR = new Creator<YoutubeItemGroup>() {
        @Override
        public YoutubeItemGroup createFromParcel(Parcel in) {
            int title = in.readInt();
            List<YoutubeItem> items = new ArrayList<>();
            // Fills the new list using YoutubeItem.CREATOR, matching writeTypedList in
            // writeToParcel.
            in.readTypedList(items, YoutubeItem.CREATOR);
            return new YoutubeItemGroup(title, items);
        }

        @Override
        public YoutubeItemGroup[] newArray(int size) {
            return new YoutubeItemGroup[size];
        }
    };
}
