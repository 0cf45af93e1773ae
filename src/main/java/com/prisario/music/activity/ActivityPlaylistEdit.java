/*
 * Lets the user pick several of their own playlists and then play, enqueue, add elsewhere, delete
 * or share them. The static start filters the sets and passes them through CacheStore, and
 * initView reads them back into musicSets and selectedSets, the two lists the adapter is built
 * with. Play, enqueue and add copy the selection into a LoadSelectedTask on the thread pool, which
 * gathers the tracks and posts a DispatchTask back to handleMenuAction. Delete runs through
 * AsyncRunner and then edits both lists on the main thread. loadInBackground and onDataLoaded
 * refresh track counts by id.
 */
package com.prisario.music.activity;

import app.artwork.CountUpdateEvent;
import app.artwork.MusicSetPair;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.audio.AudioController;
import dialog.ConfirmDialog;
import app.music.DialogBuilder;
import app.popup.MusicSetsSharePopup;
import app.ui.adapter.PlaylistEditAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import widget.EmptyStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import app.theme.Theme;

import app.skin.SkinResolver;

import util.DrawableUtils;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import util.StatusBarUtil;
import app.rennovio.ColorUtils;
import util.ViewUtils;
import app.util.CacheStore;

import dialog.PlaylistLoader;

import app.thread.ThreadPool;

import loading.LoadingDialog;

import app.drag.DragCallback;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView selectAll;
    private MusicRecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    /**
     * Rows shown in the list. The same object is handed to the adapter's constructor, so each
     * change made here is followed by notifyDataSetChanged.
     */
    private final ArrayList<MusicSet> musicSets = new ArrayList<>();
    private PlaylistEditAdapter playlistEditAdapter;
    /**
     * The subset of musicSets the user has picked. It is emptied after play, enqueue, a successful
     * add and a delete.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();
    private EmptyStateView emptyStateView;

    /**
     * Only sets with an id above 1 (the user's own playlists) are kept. If nothing is left, a
     * toast is shown and the screen is not opened.
     */
    public static void start(Context context, List<MusicSet> musicSets) {
        List<MusicSet> list = new ArrayList<>();
        // For sets with ids 1, 4 and 7 the list holds 4 and 7. With only id 1 it stays empty and
        // the toast path runs.
        for (MusicSet set : musicSets) {
            if (set.getId() > 1) {
                list.add(set);
            }
        }
        if (list.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Drop any selection left over from a previous screen
        CacheStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        // The list is handed over through CacheStore, under the key that initView reads, rather
        // than through the intent.
        CacheStore.put("ActivityPlaylistEdit_SetList", list);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Both lists are final and reused, so they are emptied before being refilled from the
        // cache. A key that yields null leaves its list empty.
        musicSets.clear();
        selectedSets.clear();
        //noinspection unchecked
        List<MusicSet> setList = (List<MusicSet>) CacheStore.get("ActivityPlaylistEdit_SetList", true);
        if (setList != null) {
            musicSets.addAll(setList);
        }
        //noinspection unchecked
        List<MusicSet> setSelectedList = (List<MusicSet>) CacheStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (setSelectedList != null) {
            selectedSets.addAll(setSelectedList);
        }
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });

        View selectAllToolBar = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllToolBar, layoutParams);
        selectAll = selectAllToolBar.findViewById(R.id.main_info_selectall);
        selectAll.setOnClickListener(this);


        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Long-press dragging is turned off on the callback, and the helper is passed to the
        // adapter together with both lists.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The adapter must exist before updateEmptyState and updateSelectionState run, since both
        // ask it for its item count. selectAll and toolbar must also be assigned before
        // updateSelectionState.
        playlistEditAdapter = new PlaylistEditAdapter(this, recyclerView, touchHelper, musicSets, selectedSets);
        recyclerView.setAdapter(playlistEditAdapter);
        emptyStateView = new EmptyStateView(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyStateView.setEmptyText(getString(R.string.playlist_is_empty));
        updateEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);

        updateSelectionState();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // Indexes the sets from getMusicSets(false) by id, and onDataLoaded casts its result back
        // to this map. If two sets share an id, the later one wins.
        List<MusicSet> setList = MusicDataManager.getInstance().getMusicSets(false);
        HashMap<Integer, MusicSet> currentSetMap = new HashMap<>();
        for (MusicSet musicSet : setList) {
            currentSetMap.put(musicSet.getId(), musicSet);
        }
        return currentSetMap;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        //noinspection unchecked
        HashMap<Integer, MusicSet> currentSetMap = (HashMap<Integer, MusicSet>) result;
        // Only track counts are copied, and only for rows whose id is still in the map; a missing
        // id keeps its old count. Example: row 4 stored with 10 tracks shows 12 if the map's set 4
        // has 12.
        for (MusicSet musicSet : musicSets) {
            MusicSet currentSet = currentSetMap.get(musicSet.getId());
            if (currentSet != null) {
                musicSet.setMusicCount(currentSet.getMusicCount());
            }
        }
        if (playlistEditAdapter != null) {
            playlistEditAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(Object msg) {
        super.onEvent(msg);
        // The pair's second element is the updated set. Only its name is copied to the row with
        // the same id, and the loop stops at the first match.
        if (msg instanceof MusicSetPair) {
            MusicSet set = ((MusicSetPair) msg).getSecond();
            for (MusicSet musicSet : musicSets) {
                if (musicSet.getId() == set.getId()) {
                    musicSet.setName(set.getName());
                    playlistEditAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected int resolveThemeStyle(Theme theme) {
        return SkinResolver.resolveThemeStyle(this, theme);
    }

    private void loadAndDispatch(final View view, final boolean unique) {
        // The selection is copied so that later changes on the main thread cannot alter the list
        // the pool thread reads.
        final List<MusicSet> musicSetList = new ArrayList<>(selectedSets);
        ThreadPool.getExecutor().execute(new LoadSelectedTask(this, musicSetList, unique, view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // The control's own selected state is flipped first and then decides the outcome:
                // selected means every row is chosen, unselected means none.
                v.setSelected(!v.isSelected());
                selectedSets.clear();
                if (v.isSelected()) {
                    selectedSets.addAll(musicSets);
                }
                playlistEditAdapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
            case R.id.main_info_add:
                // Only add loads each song once. The view travels with the task so its id
                // picks the action in handleMenuAction.
                loadAndDispatch(v, v.getId() == R.id.main_info_add);
                break;
            case R.id.main_info_delete:
                showDeleteConfirm();
                break;
            case R.id.main_info_more:
                // Sharing needs a selection, and the popup gets a copy of it.
                if (selectedSets.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
                new MusicSetsSharePopup(this, new ArrayList<>(selectedSets)).show(v);
                break;
        }
    }

    /**
     * DispatchTask calls this on the main thread with the id of the tapped view. Play and enqueue
     * show the track count, hand the tracks to AudioController and clear the selection. Add opens
     * the playlist picker with request code 1 and keeps the selection until onActivityResult.
     */
    final void handleMenuAction(int id, List<Music> musics) {
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicWithMode(musics, 0, 5);
            clearSelection();
            return;
        }
        if (id == R.id.main_info_enqueue) {
            ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
            return;
        }
        if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        }
    }

    private void showDeleteConfirm() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilder.create(this);
        builder.title = getString(R.string.delete_playlist);
        // A single selected set is named in the message; two or more give a count, so three sets
        // use delete_x_playlists with 3.
        builder.message = selectedSets.size() == 1 ? getString(R.string.delete_playlist_x, selectedSets.get(0).getName()) : getString(R.string.delete_x_playlists, selectedSets.size());
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // The snapshot is taken before leaving the main thread, so removeMusicSets and the
                // later removeAll act on the same sets even if the selection changes meanwhile.
                final List<MusicSet> toDelete = new ArrayList<>(selectedSets);
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().removeMusicSets(toDelete);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the main thread, both lists are edited here rather than
                                // on the worker, since the adapter was built with them.
                                // CountUpdateEvent is then sent to AudioController's listeners.
                                dismissDialogs();
                                selectedSets.clear();
                                musicSets.removeAll(toDelete);
                                playlistEditAdapter.notifyDataSetChanged();
                                updateSelectionState();
                                updateEmptyState();
                                AudioController.getInstance().notifyListenersObject(new CountUpdateEvent());
                            }
                        });
                    }
                });
            }
        };
        ConfirmDialog.show(this, builder);
    }

    private void showLoading() {
        LoadingDialog.show(this, getString(R.string.common_loading));
    }

    private void updateEmptyState() {
        // Depends on the adapter's count, so it is called after musicSets changes, as in initView
        // and after a delete.
        if (playlistEditAdapter.getItemCount() == 0) {
            emptyStateView.show();
        } else {
            emptyStateView.hide();
        }
    }

    private void dismissDialogs() {
        PlaylistLoader.dismissAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 1 from handleMenuAction. After a successful add, the selection is
        // cleared and startLoad runs the load again so counts can be refreshed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            startLoad();
        }
    }

    /**
     * Select-all shows as checked only when at least one set is selected and every row is. With 3
     * rows, 3 selected checks it and 2 do not, while 0 of 0 stays unchecked. The singular title is
     * used only for exactly one.
     */
    public void updateSelectionState() {
        int selectedCount = selectedSets.size();
        selectAll.setSelected(!selectedSets.isEmpty() && selectedCount == playlistEditAdapter.getItemCount());
        toolbar.setTitle(selectedCount == 1 ? getString(R.string.playlist_selected, selectedCount) : getString(R.string.playlists_selected, selectedCount));
    }

    /**
     * Used after play, enqueue and a successful add, and redraws every row so no checkbox stays
     * set.
     */
    public void clearSelection() {
        selectAll.setSelected(false);
        selectedSets.clear();
        updateSelectionState();
        playlistEditAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        // Each recognised type returns true so the base class does not handle it, and unknown
        // types fall through to super.
        if ("selectAll".equals(type)) {
            int normal;
            int pressed;
            // Both branches give the text colour for the normal state and the theme colour for
            // pressed, because in the first branch the two colours are equal.
            if (theme.getTextColor() == theme.getColor()) {
                normal = theme.getColor();
                pressed = theme.getTextColor();
            } else {
                normal = theme.getTextColor();
                pressed = theme.getColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normal, pressed));
            return true;
        } else if ("bottomDivider".equals(type)) {
            // Only light themes with visible dividers get a colour, black at alpha 0x1a. Otherwise
            // the view is left unchanged but still counts as handled.
            if (theme.isLight() && theme.isDividerVisible()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(type)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT,
                    theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(type)) {
            // Text and image views get the same state list, and any other view type is left alone.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createStateColorList(theme.getTextColor(), theme.getTextColor(), theme.getColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(theme.getTextColor(), theme.getTextColor(), theme.getColor()));
            }
            return true;
        } else {
            return super.applyTheme(theme, type, view);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts both lists back under the keys initView reads, so a recreated activity gets the
        // current sets and selection.
        CacheStore.put("ActivityPlaylistEdit_SetList", musicSets);
        CacheStore.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }
}
