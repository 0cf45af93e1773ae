/*
 * Shows the library's albums as a tickable list and turns the ticks into one song list for
 * ActivityMusicAdd. onViewCreated builds the toolbar and list, then starts the load. loadData asks
 * MusicDataManager for the album sets, and onDataLoaded stores them in albums and redraws the
 * list. Each row toggles its album in selectedSets, which both the rows and addSelected read. The
 * add button gathers the songs of every ticked album on AsyncRunner's worker, then opens
 * ActivityMusicAdd and closes this screen on the main thread.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicAdd;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.base.BaseFragment;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.MusicSetUtil;
import app.util.CollectionUtil;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;
import util.StatusBarUtil;

/**
 * Lists the library's albums to tick (ActivitySelectAlbums); the songs of the ticked albums go on
 * to ActivityMusicAdd, which adds them to the playlist the user taps.
 */
public class SelectAlbumsFragment extends BaseFragment {

    /**
     * Ticked albums, held in a HashSet over MusicSet equality, where album sets (id -5) match by
     * id and name, so a row bound to a freshly loaded set with the same name still shows as
     * ticked.
     */
    private final Set<MusicSet> selectedSets = new HashSet<>();
    /**
     * Null until the load finishes; onBindViewHolder indexes it by row position.
     */
    private List<MusicSet> albums;
    private AlbumAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.select_albums);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new AlbumAdapter(inflater);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.add_to_list).setOnClickListener(v -> addSelected());
        // The adapter must exist before the load starts, since onDataLoaded notifies it.
        startLoad();
    }

    @Override
    protected Object loadData(Object key) {
        // -5 is the album type id in MusicSet, so this yields one set per album.
        return MusicDataManager.getInstance().getMusicSetList(-5);
    }

    @Override
    protected void onDataLoaded(Object key, Object result) {
        //noinspection unchecked
        albums = (List<MusicSet>) result;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the ticked albums' songs on the data worker, then hands them to ActivityMusicAdd and
     * closes this screen.
     */
    private void addSelected() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(activity, R.string.select_albums_empty);
            return;
        }
        // Copied so the worker iterates a snapshot while taps on the main thread may still change
        // selectedSets; song order follows the HashSet's iteration order, not the order shown on
        // screen.
        final List<MusicSet> sets = new ArrayList<>(selectedSets);
        AsyncRunner.execute(() -> {
            final List<Music> musics = new ArrayList<>();
            for (MusicSet set : sets) {
                musics.addAll(MusicDataManager.getInstance().getMusicList(set));
            }
            // Starting an activity and finishing this one belong on the main thread, so the
            // gathered list is handed back through runOnUiThread.
            activity.runOnUiThread(() -> {
                ActivityMusicAdd.startWithList(activity, musics, 0);
                activity.finish();
            });
        });
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView albumView;
        final ImageView checkBox;
        final TextView titleView;
        final TextView artistView;
        /**
         * Set by bind so onClick toggles the album this row shows now, since holders are reused
         * for other rows.
         */
        MusicSet musicSet;

        AlbumHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            musicSet = set;
            ImageLoader.loadMusicSetCover(albumView, set, DefaultIcons.getIconForTypeAndSize(-5, false));
            titleView.setText(set.getName());
            artistView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            // A recycled row keeps its old tick state, so every bind resets it from selectedSets.
            checkBox.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the album was not ticked, so one tap adds it and the next
            // removes it.
            if (!selectedSets.remove(musicSet)) {
                selectedSets.add(musicSet);
            }
            checkBox.setSelected(selectedSets.contains(musicSet));
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        private final LayoutInflater inflater;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @NonNull
        @Override
        public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumHolder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
            holder.bind(albums.get(position));
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(albums);
        }
    }
}
