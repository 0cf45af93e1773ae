/*
 * Lets the user pick an existing playlist, or make a new one from the menu, for a list of songs
 * handed over through CacheStore. The static start methods store that list before launching.
 * initView reads it back and leaves at once when it is absent. refresh loads the playlists on a
 * background thread and gives them to the adapter on the UI thread. Tapping a row adds the songs
 * to that playlist on a background thread, shows a toast, and finishes with RESULT_OK back on the
 * UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import app.dialog.NewPlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.image.ImageLoader;
import app.audio.AudioController;
import app.image.DefaultIcons;
import app.music.MusicSetUtil;
import app.util.CacheStore;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.RecyclerAdapter;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

/**
 * Lets the user pick a playlist to add songs to. The songs arrive through CacheStore under
 * "FragmentMusicAdd", not through the Intent.
 */
public class ActivityMusicAdd extends BaseActivity {

    /**
     * Stays null when initView returned early because no song list was found.
     */
    private AlbumAdapter adapter;
    /**
     * The songs being added. They are also handed to NewPlaylistDialog and stored again in
     * onSaveInstanceState.
     */
    private List<Music> musicList;

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        musicList = (List<Music>) CacheStore.get("FragmentMusicAdd", true);
        // With nothing to add, the activity is closed before any views are set up.
        if (musicList == null) {
            onBackPressed();
            return;
        }

        CustomToolbarLayout toolbar = v.findViewById(R.id.custom_toolbar_layout);
        toolbar.setup(this, R.string.add_to_list);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerview);

        adapter = new AlbumAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(ActivityMusicAdd.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    @Override
    public void refresh() {
        // Loading runs off the main thread, and only the adapter update is posted back to the UI
        // thread. adapter is null if initView left early, so a load finishing after that is
        // dropped.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicSet> sets = MusicDataManager.getInstance().getMusicSets(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setMusicSets(sets);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows every loaded playlist. The list stays null, and the item count stays zero, until the
     * first refresh delivers it.
     */
    private class AlbumAdapter extends RecyclerAdapter {

        private LayoutInflater inflater;
        private List<MusicSet> musicSets;

        public AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * viewType is not used: every row, including position 1 with type 3, inflates the same
         * layout.
         */
        public AlbumViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            AlbumViewHolder musicViewHolder = (AlbumViewHolder) holder;
            MusicSet musicSet = musicSets.get(position);
            // The set is kept on the holder so its click knows which playlist to add the songs to.
            musicViewHolder.musicSet = musicSet;
            // Set id 1 is the favourites list, which uses a fixed image
            if (musicSet.getId() == 1) {
                ImageLoader.loadPlaceholder(musicViewHolder.albumImage, DefaultIcons.getIconForTypeAndSize(1, false));
            } else {
                ImageLoader.loadMusicSetCover(musicViewHolder.albumImage, musicSet, DefaultIcons.getIconForTypeAndSize(2, false));
            }
            musicViewHolder.titleText.setText(musicSet.getName());
            musicViewHolder.artistText.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
            // The menu button is hidden in the holder's constructor, so this listener has an
            // effect only if the button is shown again.
            musicViewHolder.menuButton.setOnClickListener(musicViewHolder);
        }

        /**
         * Replaces the whole list and redraws every row; refresh calls it from the UI thread.
         */
        public void setMusicSets(List<MusicSet> sets) {
            this.musicSets = sets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 1) {
                return 3;
            }
            return super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }
    }

    /**
     * The whole row is the click target, and a click adds musicList to the set bound to this
     * holder.
     */
    private class AlbumViewHolder extends RecyclerAdapter.ViewHolder implements View.OnClickListener {

        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        MusicSet musicSet;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);

            this.itemView.setOnClickListener(this);
            menuButton.setVisibility(View.GONE);
        }

        /**
         * All the work, including the toast calls, runs on the AsyncRunner thread; only setResult
         * and finish are posted to the UI thread. With a null or empty list, the activity stays
         * open.
         */
        @Override
        public void onClick(View v) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (musicList == null || musicList.isEmpty()) {
                        ToastUtil.show(ActivityMusicAdd.this, R.string.list_is_empty);
                        return;
                    }

                    boolean result = MusicDataManager.getInstance().addMusicsToSet(musicList, musicSet);
                    // For set id 1, each song is also marked favourite, and the player is given
                    // the updated songs.
                    if (musicSet.getId() == 1) {
                        for (Music item : musicList) {
                            item.onAddedToPlaylist(musicSet.getId());
                        }
                        AudioController.getInstance().updateMusicList(musicList);
                    }
                    AudioController.getInstance().notifyPlayerUpdated();
                    // A false result shows the list_contains_music message instead of the success
                    // message.
                    ToastUtil.show(ActivityMusicAdd.this, result ? R.string.set_fav_tips : R.string.list_contains_music);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Wraps one song in a list. Request code 0 means a plain start with no result expected.
     */
    public static void startWithMusic(Activity activity, Music item) {
        ArrayList<Music> musics = new ArrayList<>(1);
        musics.add(item);
        startWithList(activity, musics, 0);
    }

    /**
     * Passes on every song that MusicDataManager returns for the given set.
     */
    public static void startWithMusicSet(Activity activity, MusicSet musicSet) {
        startWithList(activity, MusicDataManager.getInstance().getMusicList(musicSet), 0);
    }

    /**
     * The list is stored under the cache key before the activity starts, so initView can read it
     * there. A non-zero request code starts for a result; 0 starts without one.
     */
    public static void startWithList(Activity activity, List<Music> musicList, int request) {
        Intent intent = new Intent(activity, ActivityMusicAdd.class);
        CacheStore.put("FragmentMusicAdd", musicList);
        if (request != 0) {
            activity.startActivityForResult(intent, request);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that items already in the menu are not shown twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_fragment_music_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog gets the same song list. The super call runs for every item, this one
        // included.
        if (item.getItemId() == R.id.menu_new_list) {
            NewPlaylistDialog.newInstanceFromMusicList(musicList, 2).show(getSupportFragmentManager(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list again under the same key, so a recreated activity's initView finds it.
        CacheStore.put("FragmentMusicAdd", musicList);
    }


}
