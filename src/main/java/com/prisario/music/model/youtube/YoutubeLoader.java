/*
 * Builds two fixed YouTube categories of search pages and adds one inflated TextView per category
 * to the strip with id youtube_classify; tapping a view starts ActivityYoutubeMoreClassify with
 * that group. As the groups are built in start, each category's pages are sorted by the order
 * saved for it in the youtube_classify preferences. start must run before release, which empties
 * the strip.
 */
package com.prisario.music.model.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityYoutubeMoreClassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.adfree.music.mp3player.R;

/**
 * Puts the YouTube categories, which are fixed in the app, into the web screen's category strip;
 * a tap on one opens its list (ActivityYoutubeMoreClassify). Pages opened last come first.
 */
public class YoutubeLoader {
    /**
     * Base of each page's address; the query is URL-encoded and appended, so "hip hop music"
     * becomes hip%20hop%20music.
     */
    private static final String SEARCH_URL = "https://www.youtube.com/results?search_query=";

    private final Activity activity;
    private ViewGroup strip;

    public YoutubeLoader(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        strip = activity.findViewById(R.id.youtube_classify);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (YoutubeItemGroup group : createGroups(activity)) {
            TextView view = (TextView) inflater.inflate(R.layout.item_youtube_classify, strip, false);
            view.setText(group.getTitle());
            view.setOnClickListener(v -> ActivityYoutubeMoreClassify.start(activity, group));
            strip.addView(view);
        }
    }

    public void release() {
        strip.removeAllViews();
    }

    /**
     * Read by group and written by YoutubeClickHandler, so both use the same file and keys.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("youtube_classify", Context.MODE_PRIVATE);
    }

    private static List<YoutubeItemGroup> createGroups(Context context) {
        List<YoutubeItemGroup> groups = new ArrayList<>();
        groups.add(group(context, R.string.youtube_genres,
                search(R.string.youtube_pop, R.drawable.youtube_genre, "pop music"),
                search(R.string.youtube_rock, R.drawable.youtube_genre, "rock music"),
                search(R.string.youtube_hip_hop, R.drawable.youtube_genre, "hip hop music"),
                search(R.string.youtube_jazz, R.drawable.youtube_genre, "jazz music"),
                search(R.string.youtube_classical, R.drawable.youtube_genre, "classical music")));
        // Mood pages pass image 0, so they show their icon instead of a picture.
        groups.add(group(context, R.string.youtube_moods,
                search(R.string.youtube_relax, 0, "relaxing music"),
                search(R.string.youtube_workout, 0, "workout music"),
                search(R.string.youtube_sleep, 0, "sleep music"),
                search(R.string.youtube_party, 0, "party music")));
        return groups;
    }

    private static YoutubeItem search(int title, int imageRes, String query) {
        return new YoutubeItem(title, imageRes, R.drawable.ic_youtube_item, SEARCH_URL + Uri.encode(query));
    }

    /**
     * A category with its pages in the order YoutubeClickHandler saved for it; pages it never saw
     * keep their place after those.
     */
    private static YoutubeItemGroup group(Context context, int title, YoutubeItem... items) {
        List<YoutubeItem> list = new ArrayList<>(Arrays.asList(items));
        // Keyed by the title resource id as text, the same key YoutubeClickHandler writes; the
        // value holds one URL per line.
        String saved = preferences(context).getString(String.valueOf(title), null);
        if (saved != null) {
            List<String> order = Arrays.asList(saved.split("\n"));
            // Sorts by position in the saved order; URLs missing from it all get rank
            // order.size(), and the stable sort keeps them in their given order after the saved
            // ones. For a saved "B\nA" over pages A, B, C the result is B, A, C.
            Collections.sort(list, (a, b) -> rank(order, a) - rank(order, b));
        }
        return new YoutubeItemGroup(title, list);
    }

    private static int rank(List<String> order, YoutubeItem item) {
        int index = order.indexOf(item.getUrl());
        return index < 0 ? order.size() : index;
    }
}
