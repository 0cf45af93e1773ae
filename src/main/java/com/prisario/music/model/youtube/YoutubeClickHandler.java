package com.prisario.music.model.youtube;

import android.app.Activity;

import java.util.List;

/**
 * Follows taps on a category's pages: the page opened last moves to the top of its category, here
 * and in the categories YoutubeLoader builds later.
 */
public class YoutubeClickHandler {

    public static void handleClicked(Activity activity, YoutubeItemGroup group, int position) {
        List<YoutubeItem> items = group.getItems();
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.add(0, items.remove(position));
        StringBuilder order = new StringBuilder();
        for (YoutubeItem item : items) {
            order.append(item.getUrl()).append('\n');
        }
        YoutubeLoader.preferences(activity).edit().putString(String.valueOf(group.getTitle()), order.toString()).apply();
    }
}
