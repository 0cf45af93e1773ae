/*
 * Lists the library's songs that the given playlist does not already hold, and adds the chosen
 * ones to it. The set comes in through the intent, and the song list is built off the UI thread.
 * Each change in the selection updates the title count and the select-all button. The add button
 * writes the selection in the background. Then, on the UI thread, it reports the count, tells
 * listeners the counts changed and closes the screen.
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

import app.artwork.CountUpdateEvent;
import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.music.MusicSetUtil;
import app.ui.adapter.MusicEditAdapter;
import app.ui.adapter.SelectionListener;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;
import widget.EmptyStateView;

/**
 * Picks songs of the library that a playlist does not hold yet and adds the chosen ones to it.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, SelectionListener {
    /**
     * The target playlist, read from the "set" extra that start puts in.
     */
    private MusicSet musicSet;
    private Toolbar toolbar;
    private View selectAll;
    private MusicEditAdapter adapter;
    private EmptyStateView emptyHelper;

    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("set", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        selectAll = findViewById(R.id.main_info_selectall);
        selectAll.setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyStateView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyHelper.setLoading(true);
        // Shows the zero count in the title before anything is loaded or selected.
        onSelectionCountChanged(0);
        startLoad();
    }

    /**
     * The library's songs minus the playlist's.
     */
    @Override
    protected Object loadInBackground(Object data) {
        List<Music> musics = MusicDataManager.getInstance().getMusicList(MusicSetUtil.createTracksSet(this));
        // removeAll drops every library song that equals one already in the playlist, so only new
        // songs are offered.
        musics.removeAll(MusicDataManager.getInstance().getMusicList(musicSet));
        return musics;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        emptyHelper.setLoading(false);
        adapter.setMusics((List<Music>) result);
        if (adapter.getItemCount() == 0) emptyHelper.show(); else emptyHelper.hide();
    }

    @Override
    public void onSelectionCountChanged(int selectedNums) {
        toolbar.setTitle(getString(R.string.edit_selected_count, selectedNums));
        // The select-all button shows as selected exactly when the adapter reports every song
        // selected.
        if (adapter != null) selectAll.setSelected(adapter.isAllSelected());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_info_selectall) {
            // Toggles the whole list: it selects everything unless everything already is selected.
            adapter.selectAll(!adapter.isAllSelected());
            return;
        }
        // The copy is taken on the UI thread, so the background write works on a fixed list even
        // if the selection changes meanwhile.
        final List<Music> selected = new ArrayList<>(adapter.getSelectedMusics());
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The database work runs off the UI thread; every view update and finish() are posted back
        // to it.
        AsyncRunner.execute(() -> {
            MusicDataManager.getInstance().addMusicsToSet(selected, musicSet);
            // Songs added to the favourites get the heart in the queue too.
            if (musicSet.getId() == 1) {
                for (Music music : selected) {
                    music.onAddedToPlaylist(1);
                }
                AudioController.getInstance().updateMusicList(selected);
            }
            runOnUiThread(() -> {
                ToastUtil.show(this, getString(R.string.edit_added_count, selected.size(), musicSet.getName()));
                // The count update event lets screens that show set sizes refresh after the add.
                AudioController.getInstance().notifyListenersObject(new CountUpdateEvent());
                AudioController.getInstance().notifyPlayerUpdated();
                finish();
            });
        });
    }
}
