/*
 * Shows the tracks of the MusicSet built in onPreCreate in a multi-select list and lets the user
 * restore the selected tracks or delete their source files. The list is read in loadInBackground
 * and applied in onDataLoaded, which also switches the empty view. Selection changes come back
 * through onSelectionCountChanged to update the title and the select-all icon. Each action shows a
 * loading dialog and does its work off the UI thread or through SourceFileOperator callbacks. It
 * then dismisses the dialog and calls AudioController.notifyPlayerUpdated, which for deletions
 * happens only when at least one succeeded.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MusicEditAdapter;
import app.ui.adapter.SelectionListener;

import callback.OperationCallback;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.OperationData;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import dialog.ConfirmDialog;
import dialog.PlaylistLoader;

import fileops.MusicOperation;
import fileops.SourceFileOperator;

import app.music.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import loading.LoadingDialog;

import media.adfree.music.mp3player.R;

import operation.OperationManager;
import operation.OperationTask;

import app.audio.AudioController;

import app.theme.Theme;
import theme.ThemeManager;

import theme.ThemeStyle;

import util.AppLog;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import app.util.ToastUtil;
import util.ViewUtils;

import widget.EmptyStateView;

public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private EmptyStateView emptyLayout;
    private MusicEditAdapter adapter;
    private ImageView selectAllView;
    private Toolbar toolbar;
    private MusicSet musicSet;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Re-applies the divider style to the list under its tag after each theme change.
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeStyle.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDeletedMusic.this.onBackPressed();
            }
        });
        // Inflated without a parent, so the Toolbar params below set its size. It sits at the end
        // of the toolbar, vertically centered.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);
        selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        // init views
        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the shared musicSet. Its selection changes are reported back to this
        // activity through setSelectionListener.
        adapter = new MusicEditAdapter(this.recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        // Pairs the list with its empty layout so onDataLoaded can show or hide the empty state.
        emptyLayout = new EmptyStateView(this.recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Starts the first load as soon as every view it touches exists.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Created before the base setup continues, because both the adapter in initView and
        // loadInBackground read it.
        musicSet = new MusicSet(-15);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Select-all shows as selected only when every row is selected and the list is not empty;
        // with 0 rows and 0 selected, count > 0 fails. The singular title is used only for exactly
        // one, so 1 uses select_music while 0 or 3 use select_musics.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    protected Object loadInBackground(Object data) {
        // Returns the tracks of musicSet as a plain Object, which onDataLoaded casts back.
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // After the list is replaced, the empty view follows the adapter's new count, for example
        // 0 rows shows it.
        adapter.setMusics((List<Music>) result);
        if (adapter.getItemCount() == 0) {
            emptyLayout.show();
        } else {
            emptyLayout.hide();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.restore_deleted_music) {
            // Copied into a new list, so later selection changes in the adapter do not alter the
            // tracks being restored. An empty selection only shows a toast.
            ArrayList<Music> musicList = new ArrayList<>(adapter.getSelectedMusics());
            if (musicList.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(musicList);
        } else if (v.getId() == R.id.delete_source_file) {
            // Copied for the same reason before the confirm dialog opens, because the dialog's
            // listener keeps this list until the user taps.
            ArrayList<Music> musicList = new ArrayList<>(adapter.getSelectedMusics());
            if (musicList.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            confirmDelete(musicList);
        } else if (v.getId() == R.id.main_info_selectall) {
            // With no rows the tap is ignored, so the icon never shows as selected over an empty
            // list.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The view's own selected flag is flipped first and then drives the adapter; for
            // example, unselected becomes selected and every row is selected.
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        // Closes dialogs through dismissLoading before the activity goes away.
        dismissLoading();
        super.onDestroy();
    }

    private void confirmDelete(final ArrayList<Music> musicList) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilder.create(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open dialogs are dismissed first, and deleteSourceFiles then shows the loading
                // dialog again.
                dismissLoading();
                deleteSourceFiles(musicList);
            }
        };
        ConfirmDialog.show(this, builder);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The tint uses a state list, so the select-all icon switches color with its selected
        // state.
        if ("selectAll".equals(tag)) {
            int mNormalColor;
            int mSelectedColor;
            // When primary and accent are the same, the accent would not stand out. The secondary
            // text color is used for both states instead.
            if (theme.getTextColor() == theme.getColor()) {
                mNormalColor = theme.getSecondaryTextColor();
                mSelectedColor = theme.getSecondaryTextColor();
            } else {
                mNormalColor = theme.getSecondaryTextColor();
                mSelectedColor = theme.getColor();
            }
            ColorStateList mColor = ColorUtils.createColorStateList(mNormalColor, mSelectedColor);
            ImageViewCompat.setImageTintList((ImageView) view, mColor);
            return true;
        } else if ("bottomButton".equals(tag)) {
            if (view instanceof TextView) {
                ViewUtils.setBackground(view, DrawableUtils.createStrokeRippleDrawable(
                        DensityUtil.dpToPx(view.getContext(), 4),
                        DensityUtil.dpToPx(view.getContext(), 1.5f),
                        theme.getColor(), theme.getPressedColor()));
                ((TextView) view).setTextColor(theme.getTextColor());
            }
            return true;
        }
        // Every other tag falls through to the base class.
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void refresh() {
        startLoad();
    }

    private void showLoading() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    private void dismissLoading() {
        PlaylistLoader.dismissAll();
    }

    private void restoreMusics(List<Music> musicList) {
        showLoading();

        for (Music music : musicList) {
            // The new state is set on the shared Music objects on the UI thread, and the
            // background call then receives these same objects.
            music.setState(1);
        }

        // The update runs on AsyncRunner. Dialog, toast and adapter work goes back through
        // runOnUiThread, because Android views may only be touched on the main thread.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().updateMusicStates(musicList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlayerUpdated();
                        // Only the selection is cleared; the list is not reloaded here.
                        clearSelection();
                    }
                });
            }
        });
    }

    private void deleteSourceFiles(List<Music> pendingDeleteList) {
        showLoading();
        // doOperationOnEnd handles one finished task whose data carries a single Music. onResult
        // receives the whole result list and the number of tasks that succeeded.
        SourceFileOperator.deleteFiles(pendingDeleteList, new OperationCallback() {

            @Override
            public void doOperationOnEnd(Context context, OperationTask<? extends OperationData> task, boolean succeed) {
                super.doOperationOnEnd(context, task, succeed);
                if (succeed) {
                    Music music = ((MusicOperation) task.getData()).getMusic();
                    if (AppLog.debug) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    // Only a track still in state 0 moves to state 2 with the current time; a
                    // track already in another state keeps it.
                    if (music.getState() == 0) {
                        music.setState(2);
                        music.setStateTime(System.currentTimeMillis());
                        MusicDataManager.getInstance().updateMusicState(music, false);
                    }
                }
            }
        }, new OperationManager.Listener() {
            @Override
            public void onResult(List<OperationTask<? extends OperationData>> results, int succeedTaskCount) {
                dismissLoading();
                // The loading dialog closes in every case, but the player is notified only when at
                // least one task succeeded.
                if (succeedTaskCount > 0) {
                    if (AppLog.debug) {
                        Log.e("ActivityDeletedMusic", "onResult:" + succeedTaskCount);
                    }
                    AudioController.getInstance().notifyPlayerUpdated();
                }
            }
        });
    }

    public void clearSelection() {
        // Resets both the select-all icon and the adapter's selection; restoreMusics calls it
        // after a restore.
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }
}
