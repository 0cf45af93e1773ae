/*
 * Loads the songs of the set passed in the intent and lets the user tick them through a
 * MusicEditAdapter, which reports count changes back to onSelectionCountChanged. initView wires
 * the toolbar and the action buttons, then starts a load. onDataLoaded hands the loaded songs to
 * the adapter and, on that first load, ticks the song the screen was opened on. onClick acts on a
 * copy of the ticked songs: play and enqueue go to the AudioController and clear the ticks, add
 * opens the playlist picker, and more opens a popup over the set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.data.MusicDataManager;
import app.popup.MusicSetMorePopup;
import app.ui.adapter.MusicEditAdapter;
import app.ui.adapter.SelectionListener;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;
import widget.EmptyStateView;

/**
 * Selects songs of one set to play, enqueue, add to a playlist, or (through "more") delete,
 * remove from the list or share. A playlist's songs can also be dragged into a new order. The
 * song it was opened on starts selected.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener, SelectionListener {
    private MusicSet musicSet;
    private Music preselected;
    private Toolbar toolbar;
    private View selectAll;
    private MusicEditAdapter adapter;
    private EmptyStateView emptyHelper;

    /**
     * Both extras are Parcelables that initView reads back; music may be null, and then no song
     * starts selected.
     */
    public static void start(Context context, MusicSet musicSet, Music music) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        preselected = getIntent().getParcelableExtra("music");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        selectAll = findViewById(R.id.main_info_selectall);
        selectAll.setOnClickListener(this);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Only a playlist (or the favourites) keeps an order of its own.
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        // The empty view stays in its loading state until onDataLoaded receives the first result.
        emptyHelper = new EmptyStateView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyHelper.setLoading(true);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Sets the title to a count of zero before any song is loaded.
        onSelectionCountChanged(0);
        startLoad();
    }

    @Override
    public void refresh() {
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object data) {
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        emptyHelper.setLoading(false);
        List<Music> musics = (List<Music>) result;
        adapter.setMusics(musics);
        // Only the first load selects the song the screen was opened on.
        if (preselected != null && musics.contains(preselected)) {
            adapter.addToSelection(preselected);
        }
        preselected = null;
        if (adapter.getItemCount() == 0) emptyHelper.show(); else emptyHelper.hide();
        // Brings the select-all toggle in line with the freshly loaded list; for example, ticking
        // the only song of a one-song set marks it as all selected.
        selectAll.setSelected(adapter.isAllSelected());
    }

    @Override
    public void onSelectionCountChanged(int selectedNums) {
        toolbar.setTitle(getString(R.string.edit_selected_count, selectedNums));
        // Guards against a call before the adapter exists; in that case only the title changes.
        if (adapter != null) selectAll.setSelected(adapter.isAllSelected());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // Works as a toggle: when every song is already ticked this clears them all, otherwise
            // it ticks them all.
            adapter.selectAll(!adapter.isAllSelected());
            return;
        }
        // A copy, so clearing the selection below cannot empty the list already handed to the
        // player.
        ArrayList<Music> selected = new ArrayList<>(adapter.getSelectedMusics());
        // Every action other than select-all needs at least one ticked song.
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        if (id == R.id.main_info_play) {
            // Hands the ticked songs to the player, then clears the ticks.
            AudioController.getInstance().setMusicWithMode(selected, 0, 5);
            adapter.clearSelection();
        } else if (id == R.id.main_info_enqueue) {
            AudioController.getInstance().appendMusics(selected);
            adapter.clearSelection();
        } else if (id == R.id.main_info_add) {
            // Unlike play and enqueue, this branch and the more branch leave the ticks in place.
            ActivityPlaylistSelect.open(this, selected, true);
        } else if (id == R.id.main_info_more) {
            new MusicSetMorePopup(this, musicSet, selected).show(v);
        }
    }
}
