/*
 * A multi-select screen over a list of music sets, whose selected sets can be played, enqueued,
 * added to a playlist, deleted or shared. start() copies the list into CacheStore and launches
 * with a set id and an optional preselected set. initView reads both lists back from the cache and
 * builds a select-all toggle in the toolbar, a list or grid RecyclerView, an index bar and an
 * empty view. Bottom buttons hand a copy of the selection to SelectedMusicsTask on the thread
 * pool, and UiResultCallback brings the collected musics back to onMenuItemClicked.
 * onSaveInstanceState puts both lists back into the cache so that initView can restore them.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MusicSetEditAdapter;

import app.binding.ArgumentBuilder;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.GridSpacingDecoration;

import app.dialog.CommonDialog;

import app.thread.ThreadPool;

import app.music.MusicPreferences;
import app.music.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;

import app.theme.Theme;

import app.skin.SkinResolver;

import app.util.AppStateUtils;
import app.util.CacheStore;
import app.util.CollectionUtil;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import app.util.ToastUtil;
import util.ViewUtils;

import widget.EmptyStateView;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicSetEditAdapter adapter;
    private MusicRecyclerView recyclerView;
    private EmptyStateView emptyViewHelper;
    private RecyclerView.ItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    private RecyclerIndexHelper indexBarHelper;

    /**
     * Same value as the getIntExtra default in initView.
     */
    private int setId = -5;
    /**
     * Every set shown on screen, in display order. initView refills it from the cache, and
     * removeSelectedSets drops the selected entries.
     */
    private final ArrayList<MusicSet> musicSetList = new ArrayList<>();
    /**
     * Sets the user has ticked. The select-all button, clearSelection and initView replace its
     * contents, and the adapter is built with this list.
     */
    private final ArrayList<MusicSet> selectedMusicSetList = new ArrayList<>();

    /**
     * If the list has size 0, this shows a toast and opens nothing. Otherwise it hands the sets
     * over through CacheStore and starts the screen with the id and the preselected set as extras.
     */
    public static void start(Context context, int setId, List<MusicSet> musicSetList, MusicSet musicSet) {
        if (CollectionUtil.size(musicSetList) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }

        // The copy keeps the removals below off the caller's list.
        List<MusicSet> sets = new ArrayList<>(musicSetList);
        // For set id -6, entries equal to MusicSet(-14) and MusicSet(-16) are dropped, and if
        // nothing is left the screen does not open.
        if (setId == -6) {
            sets.remove(new MusicSet(-14));
            sets.remove(new MusicSet(-16));
            if (CollectionUtil.size(sets) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // The result is discarded. This call is made only for its effect on the selected-list
        // entry, which initView later reads back.
        CacheStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        // Stored under the key that initView reads first.
        CacheStore.put("ActivityMusicSetEdit_SetList", sets);

        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        // musicSet may be null. initView checks for null before selecting or scrolling to it.
        intent.putExtra("ActivityMusicSetEdit_Set", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Both final lists are emptied first, so their contents come only from the cache and the
        // intent.
        musicSetList.clear();
        selectedMusicSetList.clear();
        // Lists are handed over through the cache by start() or onSaveInstanceState()
        List<MusicSet> savedSets = (List<MusicSet>) CacheStore.get("ActivityMusicSetEdit_SetList", true);
        if (savedSets != null) {
            musicSetList.addAll(savedSets);
        }
        List<MusicSet> selectedSets = (List<MusicSet>) CacheStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (selectedSets != null) {
            selectedMusicSetList.addAll(selectedSets);
        }

        // Stays -1 unless the preselected set is found in the list, and -1 means no initial
        // scroll.
        int pos = -1;

        Intent intent = getIntent();
        if (intent != null) {
            MusicSet musicSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (musicSet != null) {
                // The preselected set is added at most once, so a set already restored as selected
                // is not listed twice.
                if (!selectedMusicSetList.contains(musicSet)) {
                    selectedMusicSetList.add(musicSet);
                }
                pos = musicSetList.indexOf(musicSet);
                // Removing the extra keeps a later initView on this same Intent object from
                // selecting and scrolling again.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            // Read after the extra is handled. setId then drives updateLayoutManager and the index
            // bar data.
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }

        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inflated with no parent, so the WRAP_CONTENT by MATCH_PARENT params below decide its
        // size, with the view placed vertically centred at the end of the toolbar.
        View selectAllContainer = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        toolbar.addView(selectAllContainer, layoutParams);
        selectAllView = selectAllContainer.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);

        // The adapter must exist before updateLayoutManager, because that method calls
        // adapter.setGrid.
        adapter = new MusicSetEditAdapter(this, musicSetList, selectedMusicSetList);

        // Sets layoutManager, which the scrollToPosition call below depends on.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        if (pos != -1) {
            layoutManager.scrollToPosition(pos);
        }

        RecyclerIndexBar recyclerIndexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarHelper = new RecyclerIndexHelper(recyclerView, recyclerIndexBar);

        emptyViewHelper = new EmptyStateView(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        // Must follow the indexBarHelper setup, because refreshEmptyState calls setData on it.
        refreshEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this); // 播放按鈕
        findViewById(R.id.main_info_add).setOnClickListener(this);  // 添加到播放列表按鈕
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);// 分享
        findViewById(R.id.main_info_delete).setOnClickListener(this);// 刪除曲目
        // Sets the toolbar title from the restored selection. For example, one preselected set
        // gives the singular "item selected" string.
        updateSelectState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onScreenConfigChanged(boolean isLand) {
        super.onScreenConfigChanged(isLand);
        // Only grid mode depends on orientation. The spacing is rebuilt from isLandscape, and the
        // span count becomes 3 in landscape or 2 in portrait.
        if (adapter != null && adapter.grid) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            setupItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
        }
    }

    @Override
    protected int resolveThemeStyle(Theme theme) {
        return SkinResolver.resolveThemeStyle(this, theme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same 1 is passed to ActivityPlaylistSelect.startForResult in onMenuItemClicked.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        // Select-all flips its own selected state, then fills the selection with every set or
        // empties it.
        switch (v.getId()) {
            case R.id.main_info_selectall:
                v.setSelected(!v.isSelected());
                selectedMusicSetList.clear();
                if (v.isSelected()) {
                    selectedMusicSetList.addAll(musicSetList);
                }
                adapter.notifyDataSetChanged();
                updateSelectState();
                break;
            case R.id.main_info_play: // 播放
                // The boolean is passed through to MusicFormat.collectMusics. It is true for add,
                // delete and share, and false for play and enqueue.
                runSelectedMusicsTask(v, false);
                break;
            case R.id.main_info_add:
            case R.id.main_info_delete: // 刪除
                runSelectedMusicsTask(v, true);
                break;
            case R.id.main_info_enqueue:
                runSelectedMusicsTask(v, false);
                break;
            case R.id.main_info_share:// 分享
                runSelectedMusicsTask(v, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the index bar helper before the base class tears down.
        if (this.indexBarHelper != null) {
            this.indexBarHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists travel through CacheStore, not the Bundle. initView reads them back under the
        // same keys.
        CacheStore.put("ActivityMusicSetEdit_SetList", musicSetList);
        CacheStore.put("ActivityMusicSetEdit_SetList_Selected", selectedMusicSetList);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handles four theme tags and returns true for them. Any other tag goes to the base class.
        if ("selectAll".equals(tag)) {
            int normalColor, pressColor;
            // When text and background colours are equal, the tint uses the theme colour for the
            // normal state and the text colour for the pressed state instead.
            if (theme.getTextColor() == theme.getBackgroundColor()) {
                normalColor = theme.getColor();
                pressColor = theme.getTextColor();
            } else {
                normalColor = theme.getTextColor();
                pressColor = theme.getBackgroundColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normalColor, pressColor));
        } else if ("bottomDivider".equals(tag)) {
            if (theme.isLight() && theme.isDividerVisible()) {
                // 0x1a000000 is black at alpha 0x1a, about 10% opacity, and it is set only for
                // light themes with dividers shown.
                view.setBackgroundColor(0x1a000000);
            }
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getPressedColor()));
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createStateColorList(theme.getTextColor(), theme.getTextColor(), theme.getColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(theme.getTextColor(), theme.getTextColor(), theme.getColor()));
            }
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }

    /**
     * Removes every entry equal to a selected set, then clears the selection, which notifies the
     * adapter, and finally refreshes the empty view and index bar from the shortened list.
     */
    public void removeSelectedSets() {
        musicSetList.removeAll(selectedMusicSetList);
        clearSelection();
        refreshEmptyState();
    }

    private void refreshEmptyState() {
        // Shows or hides the empty view by the adapter's item count, then passes the current list
        // to the index bar.
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.hide();
        }
        indexBarHelper.setData(setId, musicSetList);
    }

    public void updateSelectState() {
        int selectCount = selectedMusicSetList.size();
        // Select-all appears checked only when the selection is non-empty and its size equals the
        // item count, so 0 of 0 stays unchecked.
        selectAllView.setSelected(!selectedMusicSetList.isEmpty() && selectCount == adapter.getItemCount());
        // The singular string is used only for a count of exactly 1. A count of 0 or 2 and above
        // uses the plural.
        toolbar.setTitle(selectCount == 1
                ? getString(R.string.item_selected, selectCount)
                : getString(R.string.items_selected, selectCount));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedMusicSetList.clear();
        updateSelectState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Landscape uses 16dp outer spacing and 8dp half spacing, and portrait uses 2dp for both. The
     * same values pad the RecyclerView.
     */
    private void setupItemDecoration() {
        int spacing, spacingHalf;
        if (isLandscape) {
            spacing = DensityUtil.dpToPx(this, 8 * 2f);
            spacingHalf = DensityUtil.dpToPx(this, 8 * 1f);
        } else {
            spacing = DensityUtil.dpToPx(this, 2 * 1f);
            spacingHalf = DensityUtil.dpToPx(this, 2 * 1f);
        }
        this.itemDecoration = new GridSpacingDecoration(spacing, spacingHalf);
        recyclerView.setPadding(spacing, spacingHalf, spacing, spacingHalf);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }

        // Set id -6 always uses viewAs 0, a vertical list. Other ids use the stored preference,
        // where 1 means grid.
        final int viewAs = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
        // The previous decoration is removed first, so switching modes never stacks spacing
        // decorations.
        if (this.itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }

        if (viewAs == 1) {
            setupItemDecoration();
            layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
            adapter.setGrid(true);
        } else {
            // Clears the padding that grid mode set.
            recyclerView.setPadding(0, 0, 0, 0);
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            adapter.setGrid(false);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Does nothing when AppStateUtils.isClickAllowed() returns false.
     */
    private void runSelectedMusicsTask(View v, boolean unique) {
        if (!AppStateUtils.isClickAllowed()) {
            return;
        }
        // The task works on a copy, so later selection changes on the UI thread do not reach it.
        List<MusicSet> list = new ArrayList<>(selectedMusicSetList);
        ThreadPool.getExecutor().execute(new SelectedMusicsTask(this, list, unique, v));
    }

    /**
     * Called on the UI thread with the clicked button's id and a non-empty list of musics. Play
     * and enqueue clear the selection at once, and add clears it only when onActivityResult
     * reports RESULT_OK.
     */
    final void onMenuItemClicked(final int menuId, List<Music> musicList) {
        switch (menuId) {
            case R.id.main_info_add:
                ActivityPlaylistSelect.startForResult(this, musicList, 1);
                break;
            case R.id.main_info_play:
                ToastUtil.show(this, getString(R.string.edit_play_tips, musicList.size()));
                AudioController.getInstance().setMusicWithMode(musicList, 0, 5);
                clearSelection();
                break;
            case R.id.main_info_delete:
                // Deletion goes through a dialog, and the selection is left as it is here.
                CommonDialog.newInstanceWithData(1, new ArgumentBuilder().musics(musicList))
                        .show(getSupportFragmentManager(), null);
                break;
            case R.id.main_info_enqueue:
                AudioController.getInstance().appendMusics(musicList);
                clearSelection();
                break;
            case R.id.main_info_share:
                // SelectedMusicsTask posts only non-empty lists, so get(0) has an element.
                if (musicList.size() <= 1) {
                    ShareHelper.shareMusic(this, musicList.get(0));
                } else {
                    ShareHelper.shareMusics(this, musicList);
                }
                break;
        }
    }
}
