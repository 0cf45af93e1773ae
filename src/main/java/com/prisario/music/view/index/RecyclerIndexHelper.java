package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import app.music.MusicPreferences;
import app.music.NativeAdAdapter;

/**
 * Fills a {@link RecyclerIndexBar} with the first letters of a list's rows and scrolls the list to
 * the first row of the touched letter. The bar shows only while the rows are sorted by the text
 * the letters come from (the sort styles of MusicPreferences) and there are two letters or more.
 */
public class RecyclerIndexHelper implements RecyclerIndexBar.OnIndexSelectedListener {

    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private NativeAdAdapter adAdapter;
    /**
     * Data position of the first row of each letter of the bar.
     */
    private final List<Integer> positions = new ArrayList<>();

    public RecyclerIndexHelper(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setOnIndexSelectedListener(this);
        indexBar.setVisibility(View.GONE);
    }

    /**
     * Maps data positions to list rows when header or ad rows are mixed in.
     */
    public void setAdAdapter(NativeAdAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    /**
     * The songs of a set. Sets that MusicDataManager sorts by a sort style (all tracks, recently
     * added, artist, album, folder, genre) are indexed by title, artist or album.
     */
    public void setData(MusicSet set, List<Music> musics) {
        int id = set.getId();
        Function<Music, String> key = null;
        if (id == -1 || id == -3 || id == -4 || id == -5 || id == -6 || id == -8) {
            switch (MusicPreferences.getInstance().getSortStyle(id)) {
                case "title":
                    key = Music::getTitle;
                    break;
                case "artist":
                    key = Music::getArtist;
                    break;
                case "album":
                    key = Music::getAlbum;
                    break;
            }
        }
        update(musics, key);
    }

    /**
     * The albums (-5), artists (-4), folders (-6, by their last path segment) or genres (-8),
     * indexed when sorted by name.
     */
    public void setData(int setId, List<MusicSet> sets) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        Function<MusicSet, String> key = null;
        if (setId == -8
                || setId == -5 && "album".equals(preferences.getAlbumSortStyle())
                || setId == -4 && "artist".equals(preferences.getArtistSortStyle())) {
            key = MusicSet::getName;
        } else if (setId == -6 && "name".equals(preferences.getFolderSortStyle())) {
            key = set -> set.getName() == null ? null : new File(set.getName()).getName();
        }
        update(sets, key);
    }

    private <T> void update(List<T> items, Function<T, String> key) {
        if (indexBar == null) return;
        List<String> letters = new ArrayList<>();
        positions.clear();
        if (key != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                String letter = letterOf(key.apply(items.get(i)));
                // A letter met again later (e.g. "#" before and after the letters) keeps its
                // first row.
                if (!letters.contains(letter)) {
                    letters.add(letter);
                    positions.add(i);
                }
            }
        }
        indexBar.setLetters(letters);
        indexBar.setVisibility(letters.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private static String letterOf(String text) {
        if (text == null || text.trim().isEmpty()) return "#";
        char c = text.trim().charAt(0);
        return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
    }

    @Override
    public void onIndexSelected(int index) {
        if (recyclerView == null || index >= positions.size()) return;
        int position = positions.get(index);
        if (adAdapter != null) position = adAdapter.toAdapterPosition(position);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Unhooks the bar and drops the views; the helper does nothing afterwards.
     */
    public void release() {
        if (indexBar != null) indexBar.setOnIndexSelectedListener(null);
        indexBar = null;
        recyclerView = null;
        adAdapter = null;
    }
}
