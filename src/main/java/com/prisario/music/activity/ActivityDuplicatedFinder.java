/*
 * Groups every song in the library by a key built from its trimmed, lower-cased title and artist
 * plus its length in whole seconds, and shows the groups that hold more than one song. refresh
 * starts a load whose background step builds the groups. onDataLoaded then hands the groups to the
 * adapter, prunes the selection and updates the delete button. The adapter reads and changes the
 * selection through isSelected and select, and the delete button passes a copy of the selection to
 * a dialog.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.binding.ArgumentBuilder;
import app.data.MusicDataManager;
import app.dialog.CommonDialog;
import app.ui.adapter.DuplicateFinderAdapter;
import media.adfree.music.mp3player.R;
import model.DuplicateGroup;
import selection.DuplicateSelector;
import util.StatusBarUtil;

/**
 * Finds songs of the library that share title, artist and length, lists each such group with its
 * copies, and deletes the copies the user picks (through the usual delete dialog).
 */
public class ActivityDuplicatedFinder extends BaseActivity implements DuplicateSelector, View.OnClickListener {

    /**
     * Songs ticked for deletion, kept in the order they were ticked; membership relies on Music's
     * equals and hashCode, so an equal song from a later load still counts as selected.
     */
    private final Set<Music> selected = new LinkedHashSet<>();
    private DuplicateFinderAdapter adapter;
    private TextView emptyView;
    private TextView deleteButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityDuplicatedFinder.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_find_duplicate);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView list = findViewById(R.id.duplicate_list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicateFinderAdapter(getLayoutInflater(), this);
        adapter.setItems(new ArrayList<>());
        list.setAdapter(adapter);
        emptyView = findViewById(R.id.duplicate_empty);
        deleteButton = findViewById(R.id.duplicate_delete);
        deleteButton.setOnClickListener(this);
        // Runs before the first load, so the button starts with a count of zero, disabled and
        // faded; deleteButton must already be assigned here.
        updateDeleteButton();
        refresh();
    }

    /**
     * Loads again after songs were deleted or the library changed.
     */
    @Override
    public void refresh() {
        startLoad();
    }

    /**
     * The groups of two or more songs with the same title and artist (ignoring case and
     * surrounding spaces) and the same length in whole seconds, in library order.
     */
    @Override
    protected Object loadInBackground(Object data) {
        Map<String, List<Music>> byKey = new LinkedHashMap<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(new MusicSet(-1))) {
            // For title " Song ", artist "Band" and a length of 215400 ms the key is
            // "song\nband\n215"; integer division puts every length from 215000 to 215999 ms in
            // the same second, while 216000 ms gives a new key.
            String key = normalize(music.getTitle()) + '\n' + normalize(music.getArtist())
                    + '\n' + music.getDuration() / 1000;
            // computeIfAbsent creates a group's list on its first song, and every later song with
            // the same key joins that list.
            byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(music);
        }
        List<DuplicateGroup> groups = new ArrayList<>();
        for (List<Music> musics : byKey.values()) {
            // A key with a single song is not a duplicate, so it is dropped here.
            if (musics.size() > 1) {
                groups.add(new DuplicateGroup(musics));
            }
        }
        return groups;
    }

    private static String normalize(String text) {
        // A null title or artist counts as empty, so two songs that both lack it can still end up
        // in one group.
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        List<DuplicateGroup> groups = (List<DuplicateGroup>) result;
        // Songs no longer listed (deleted meanwhile) leave the selection.
        Set<Music> listed = new LinkedHashSet<>();
        for (DuplicateGroup group : groups) {
            for (int i = 0; i < group.getChildCount(); i++) {
                listed.add(group.getChild(i));
            }
        }
        selected.retainAll(listed);
        adapter.setItems(groups);
        // A full rebind, since the group list is replaced as a whole.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        updateDeleteButton();
    }

    @Override
    public boolean isSelected(Music music) {
        return selected.contains(music);
    }

    @Override
    public void select(Music music, boolean select) {
        if (select) {
            selected.add(music);
        } else {
            selected.remove(music);
        }
        // Only the adapter's marks and the button change here; the groups themselves stay as they
        // are.
        adapter.notifyStateChanged();
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        // The label carries the count of ticked songs; with none ticked, the button is disabled
        // and drawn at 40% opacity.
        deleteButton.setText(getString(R.string.duplicate_delete, selected.size()));
        deleteButton.setEnabled(!selected.isEmpty());
        deleteButton.setAlpha(selected.isEmpty() ? 0.4f : 1f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.duplicate_delete) {
            // The dialog receives a copy, so later ticks on this screen do not alter the list it
            // was given.
            CommonDialog.newInstanceWithData(1, new ArgumentBuilder().musics(new ArrayList<>(selected)))
                    .show(getSupportFragmentManager(), null);
        }
    }
}
