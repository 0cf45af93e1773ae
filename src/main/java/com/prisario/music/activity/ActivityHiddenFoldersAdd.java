/*
 * Lists the folder sets loaded from MusicDataManager and lets the user tick several of them, then
 * hides the ticked ones. The activity owns both the folder list and the selection. The inner
 * FolderAdapter and FolderHolder read both directly, and a holder toggles its folder in the shared
 * selection on tap. hideSelected marks each ticked folder hidden on a background thread, then
 * tells the player to refresh and closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.MusicSetUtil;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;
import widget.EmptyStateView;

/**
 * Picks library folders to hide: their songs leave the lists and the folders appear on the
 * hidden folders screen.
 */
public class ActivityHiddenFoldersAdd extends BaseActivity {
    /**
     * Filled only by onDataLoaded; the adapter reads it by position.
     */
    private final List<MusicSet> folders = new ArrayList<>();
    /**
     * The ticked folders; taps toggle them in FolderHolder.onClick, and a tick survives a reload
     * only while its folder is still listed.
     */
    private final Set<MusicSet> selected = new LinkedHashSet<>();
    private FolderAdapter adapter;
    private EmptyStateView emptyHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders_add);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Reuses the song-selection layout: select-all has no role here and is hidden, and the add
        // button becomes the hide button.
        findViewById(R.id.main_info_selectall).setVisibility(View.GONE);
        TextView hideButton = findViewById(R.id.main_info_add);
        hideButton.setText(R.string.hidden_folders_hide);
        hideButton.setOnClickListener(v -> hideSelected());
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyStateView(recyclerView, findViewById(R.id.layout_list_empty));
        // Shows the loading state until onDataLoaded has the folders.
        emptyHelper.setLoading(true);
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object data) {
        return MusicDataManager.getInstance().getMusicSetList(-6);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        emptyHelper.setLoading(false);
        folders.clear();
        folders.addAll((List<MusicSet>) result);
        // Drops ticks on folders missing from the new list, by MusicSet's equals.
        selected.retainAll(folders);
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) emptyHelper.show(); else emptyHelper.hide();
    }

    private void hideSelected() {
        // With nothing ticked, the user gets a toast and no task runs.
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.hidden_folders_select_empty);
            return;
        }
        // A snapshot of the ticks for the background loop, so taps made while it runs cannot
        // change the collection being iterated.
        final List<MusicSet> toHide = new ArrayList<>(selected);
        AsyncRunner.execute(() -> {
            for (MusicSet folder : toHide) {
                // Folders are hidden one at a time on the background thread, and the UI is touched
                // only after the last one.
                MusicDataManager.getInstance().setHidden(folder, true);
            }
            runOnUiThread(() -> {
                AudioController.getInstance().notifyPlayerUpdated();
                // The screen closes without reloading its own list.
                finish();
            });
        });
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity_music_set_edit_item, parent, false);
            // Each newly inflated row is themed once; rebinding a recycled row does not theme it
            // again.
            ThemeManager.getInstance().applyTheme(view);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(folders.get(position));
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView pathView;
        private final TextView countView;
        private final ImageView checkBox;
        /**
         * The folder last bound to this row, so a tap acts on the row's current item after
         * recycling.
         */
        private MusicSet folder;

        FolderHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            pathView = itemView.findViewById(R.id.music_item_artist);
            countView = itemView.findViewById(R.id.music_item_count);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet folder) {
            this.folder = folder;
            // The title is the last path segment, so "/storage/emulated/0/Music/Podcasts" shows as
            // "Podcasts", with the full path on the line below.
            titleView.setText(new File(folder.getPath()).getName());
            pathView.setText(folder.getPath());
            countView.setText(MusicSetUtil.formatSongCount(folder.getMusicCount()));
            ImageLoader.loadPlaceholder(coverView, DefaultIcons.getFolderIcon(false));
            // The tick follows the shared selection on every bind, so a recycled row shows the
            // state of its new folder.
            checkBox.setSelected(selected.contains(folder));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the folder was not ticked, and then it is added: one tap
            // ticks, the next unticks.
            if (!selected.remove(folder)) selected.add(folder);
            // Only this row's checkbox is updated; the adapter is not notified.
            checkBox.setSelected(selected.contains(folder));
        }
    }
}
