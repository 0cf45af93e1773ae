/*
 * Builds the header view once from a layout and feeds a horizontal RecyclerView from its own list
 * of sets. setMusicSets replaces that list, sets the title with the count, hides the header when
 * the list is empty and rebinds every row. Each row's holder remembers the set bound to it, so a
 * tap opens the album page for the set that row is showing at that moment.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.music.MusicSetUtil;

import media.adfree.music.mp3player.R;

/**
 * The header of an artist's song list: a title with the album count and a horizontal row of the
 * artist's albums (cover, name, song count); tapping an album opens its page with the artist's songs
 * of it. Not a View itself; {@link #getView()} is the header.
 */
public class MusicSetChooserView {
    private final Activity activity;
    private final View view;
    private final TextView titleView;
    private final SetAdapter adapter;
    /**
     * A copy owned by this class: later changes to the caller's list are not shown until
     * setMusicSets is called again.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();

    public MusicSetChooserView(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the root's layout parameters from XML are lost. They are
        // set explicitly with RecyclerView.LayoutParams so the header can be added as a row of a
        // RecyclerView.
        view = inflater.inflate(R.layout.layout_music_set_chooser, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = view.findViewById(R.id.music_set_chooser_title);
        RecyclerView recyclerView = view.findViewById(R.id.music_set_chooser_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new SetAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // Calling this with null starts the header empty and hidden until sets are given.
        setMusicSets(null);
    }

    public View getView() {
        return view;
    }

    /**
     * Shows these sets; with none the header is gone.
     */
    public void setMusicSets(ArrayList<MusicSet> sets) {
        musicSets.clear();
        if (sets != null) {
            musicSets.addAll(sets);
        }
        // The count comes from the copied list, so a null argument shows 0.
        titleView.setText(view.getResources().getString(R.string.music_set_chooser_title, musicSets.size()));
        view.setVisibility(musicSets.isEmpty() ? View.GONE : View.VISIBLE);
        // Every row is rebound because the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    private class SetAdapter extends RecyclerView.Adapter<SetHolder> {
        private final LayoutInflater inflater;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new SetHolder(inflater.inflate(R.layout.layout_music_set_chooser_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SetHolder holder, int position) {
            holder.bind(musicSets.get(position));
        }

        @Override
        public int getItemCount() {
            return musicSets.size();
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView countView;
        /**
         * Updated on each bind, because the holder is reused for other positions as the row
         * scrolls.
         */
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            ImageLoader.loadMusicSetCoverDefault(coverView, set, 0);
            titleView.setText(set.getName());
            countView.setText(MusicSetUtil.formatTrackCount(set.getMusicCount()));
        }

        @Override
        public void onClick(View v) {
            // Opens the page for the set currently bound to this row.
            ActivityRelativeAlbum.startAlbum(activity, set, false);
        }
    }
}
