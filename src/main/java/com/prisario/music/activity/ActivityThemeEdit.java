/*
 * Edits a working copy of a picture theme on a live preview: its image, mask alpha and blur
 * radius. It then swaps the copy for the original in the theme store. onPreCreate takes both
 * themes from CacheStore before the views exist, so initView can set the seek bars from editTheme.
 * Blur and image changes call startLoad, whose LoadTask blurs the image and feeds onDataLoaded,
 * while alpha changes repaint directly. Both paths end in onThemeChanged, which paints the views
 * and both embedded fragments with editTheme. Saving closes the screen, replaces the theme on a
 * worker, and then makes it current and posts a ThemeChangedEvent on the main thread.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import cover.MusicCoverUtil;

import task.LoadTask;

import app.home.fragment.MainFragment;
import app.home.fragment.MiniPlayerFragment;

import theme.ThemeBitmaps;
import theme.ThemeChangedEvent;
import theme.ThemeManager;

import app.base.BaseFragment;

import java.io.File;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

import app.audio.AudioController;

import app.data.AsyncRunner;

import app.util.CacheStore;
import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.FileUtils;
import util.MusicCompare;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import app.util.ToastUtil;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * The alpha bar runs 0–255, matching the mask alpha, and the blur bar runs 0–50, matching the
     * blur radius.
     */
    private SeekBar alphaSeekBar, blurSeekBar;
    /**
     * sourceTheme is the theme that saveTheme replaces. editTheme is the copy that every control
     * in this file changes.
     */
    private PictureColorTheme sourceTheme, editTheme;
    private ScaleRelativeLayout scaleLayout;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    /**
     * Created on first load and reused. finish and onDestroy cancel it and set it to null.
     */
    private LoadTask loadTask;

    @Override
    protected int getLayoutId() {
        return isLandscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = contentView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);

        // Here the mini player goes into main_bottom_control_container, which is why the
        // float-view and theme updates look up both containers.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        alphaSeekBar = contentView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = contentView.findViewById(R.id.image_edit_blur);
        alphaSeekBar.setMax(255);
        // Alpha is divided by max and multiplied back by the same max, so the bar shows the mask's
        // alpha on its 0–255 scale.
        float progress = (float) Color.alpha(editTheme.getMaskColor()) / alphaSeekBar.getMax();
        alphaSeekBar.setProgressInner((int) (alphaSeekBar.getMax() * progress));

        blurSeekBar.setMax(50);
        // The blur radius maps onto the 0–50 bar the same way.
        progress = (float) editTheme.getBlurRadius() / blurSeekBar.getMax();
        blurSeekBar.setProgressInner((int) (blurSeekBar.getMax() * progress));

        contentView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        contentView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        contentView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        contentView.findViewById(R.id.crop_image_restore).setOnClickListener(this);

        // Listeners are attached after the starting progress is set, so setting it above cannot
        // reach onProgressChanged.
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // The first load blurs the current image at the current radius, replacing the unblurred
        // start bitmap.
        startLoad();
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        // A theme cached by onSaveInstanceState or openEditor comes first; only without one is the
        // current theme used, cast to PictureColorTheme.
        sourceTheme = (PictureColorTheme) CacheStore.get("SourceTheme", true);
        if (sourceTheme == null) {
            sourceTheme = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        }
        // EditTheme is cached only by onSaveInstanceState. Otherwise a fresh copy is made and
        // given the source's full bitmap, so the preview has an image before the first load ends.
        editTheme = (PictureColorTheme) CacheStore.get("EditTheme", true);
        if (editTheme == null) {
            editTheme = sourceTheme.copy(false);
            editTheme.setFullBitmap(sourceTheme.getFullBitmap());
        }
        // This must run before initView, which reads editTheme right away.
        return super.onPreCreate(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both themes are put back so that onPreCreate of a recreated activity resumes the edit in
        // progress.
        if (!isDestroyed()) {
            CacheStore.put("SourceTheme", sourceTheme);
            CacheStore.put("EditTheme", editTheme);
        }
    }

    @Override
    protected void startLoading(Object data) {
        if (loadTask == null)
            loadTask = new LoadTask();
        loadTask.execute(new LoadTask.Callback(0) {
            @Override
            public void doWork() {
                Object result = loadInBackground(data);
                // Cancellation is checked before posting and again on the main thread, since
                // finish or onDestroy can cancel the task in between.
                if (!isCancelled()) {
                    runOnUiThread(() -> updateResult(data, result));
                }
            }

            private void updateResult(Object data, Object result) {
                if (!isCancelled()) {
                    onDataLoaded(data, result);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Both keys are read with the same flag that onPreCreate uses, and the results are
        // dropped.
        CacheStore.get("SourceTheme", true);
        CacheStore.get("EditTheme", true);
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.finish();
    }

    @Override
    protected Bitmap loadInBackground(Object data) {
        // The data argument is ignored; the image at editTheme's path is blurred with editTheme's
        // radius.
        return ThemeBitmaps.loadRsBlurredBitmap(editTheme.getImagePath(), editTheme.getBlurRadius());
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        Bitmap bitmap = (Bitmap) result;
        // A null bitmap keeps the previous full bitmap, but the preview is still refreshed.
        if (bitmap != null) {
            editTheme.setFullBitmap(bitmap);
        }
        onThemeChanged(editTheme);
    }

    @Override
    protected void onPermissionResult(boolean isPermitted) {
        super.onPermissionResult(isPermitted);
        // Content is built with an empty bundle, whichever way the permission result came out.
        initContent(new Bundle());
    }

    /**
     * The theme is handed over through CacheStore under the key that onPreCreate reads.
     */
    public static void openEditor(Context context, PictureColorTheme sourceTheme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        // Only SourceTheme is put here, so unless an EditTheme is cached, onPreCreate builds a
        // fresh copy.
        CacheStore.put("SourceTheme", sourceTheme);
        context.startActivity(intent);
    }

    // Request 1 returns a picked image, request 2 the cropped result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the other branches, super only sees request codes other than 1 and 2.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> cropPickedImage(data));
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = ImageCropper.getOutput(data);
                String path = uri != null ? uri.getPath() : null;
                if (path != null) {
                    // Only the path changes here; the file at the old path is left alone until
                    // saveTheme compares the two paths.
                    setEditPicturePath(path);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void cropPickedImage(Intent data) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        ImageCropper.CropOptions options = new ImageCropper.CropOptions();
        options.setMaxBitmapSize(height);
        ImageCropper.of(data.getData(), Uri.fromFile(MusicCoverUtil.getCropFile()))
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options)
                .start(this, 2);
    }

    private void setEditPicturePath(String path) {
        editTheme.setImagePath(path);
        startLoad();
    }

    private void saveTheme() {
        // The screen closes first. The worker then uses the captured themes and the application
        // context, not the activity's views.
        onBackPressed();
        Application application = getApplication();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Resources are prepared on the worker before the store swaps sourceTheme for
                // editTheme.
                editTheme.prepareResources(application);
                ((ThemeManager) ThemeManager.getInstance().getThemeStore()).replaceTheme(sourceTheme, editTheme);
                // The old picture is no longer used once the edited theme points elsewhere.
                if (!MusicCompare.isSame(sourceTheme.getImagePath(), editTheme.getImagePath())) {
                    FileUtils.delete(new File(sourceTheme.getImagePath()));
                }
                runOnUiThread(this::updateUi);
            }

            // The edited theme becomes current before the event is posted, on the main thread.
            private void updateUi() {
                ThemeManager.getInstance().setTheme(editTheme);
                AudioController.getInstance().notifyListenersObject(new ThemeChangedEvent());
            }
        });
    }

    @Override
    public void updateFloatingViews() {
        // Before the layout exists there is nothing to post to, so the call does nothing.
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.resetFloatingViewState(floatButton, locationView);
                    } else {
                        floatButton.bindRecyclerView(null, null);
                        locationView.setAllowShown(false);
                    }
                    // The bottom container gets the same treatment second, so its outcome is the
                    // one left on the button and location view.
                    fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                    if (fragment != null) {
                        fragment.resetFloatingViewState(floatButton, locationView);
                    } else {
                        floatButton.bindRecyclerView(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The activity's own views are painted with the given theme.
        ThemeManager.getInstance().applyTheme(contentView, theme, this);
        // The fragments always receive editTheme, not the parameter, on a later pass, so the
        // preview shows the unsaved edit.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.onThemeChanged(editTheme);
                }
                fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (fragment != null) {
                    fragment.onThemeChanged(editTheme);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. Alpha repaints without reloading, while blur needs a new bitmap.
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                // Progress becomes the mask alpha over black; for example, progress 128 gives
                // 0x80000000.
                editTheme.setMaskColor(Color.argb(progress, 0, 0, 0));
                onThemeChanged(editTheme);
            } else if (seekBar == blurSeekBar) {
                editTheme.setBlurRadius(progress);
                startLoad();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.image_edit_change_picture == v.getId()) {
            try {
                // Asks for an image from external media with request code 1. If no activity can
                // start, a failure toast is shown.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.failed);
            }
        } else if (R.id.crop_image_close == v.getId()) {
            // Closing discards the edit; nothing is written to the store.
            finish();
        } else if (R.id.crop_image_save == v.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == v.getId()) {
            // Restore resets blur to 0 and the mask to 0x4D000000, which puts the alpha bar at 77
            // of 255. The image path is kept.
            editTheme.setBlurRadius(0);
            editTheme.setMaskColor(0x4D000000);
            float progress = (float) Color.alpha(editTheme.getMaskColor()) / alphaSeekBar.getMax();
            alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * progress));

            progress = (float) editTheme.getBlurRadius() / blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (blurSeekBar.getMax() * progress));
            // The bitmap is reloaded because the blur radius changed.
            startLoad();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        if ("seekBar".equals(type)) {
            // The 8dp corners, a faint white track (0x1AFFFFFF) and the theme-colored progress and
            // thumb apply to each view tagged seekBar.
            int cornerRadius = DensityUtil.dpToPx(this, 8);
            Drawable drawable = DrawableUtils.createProgressDrawable(0x1AFFFFFF, theme.getColor(), cornerRadius);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(drawable);
            seekBar.setThumbColor(theme.getColor());
            return true;
        } else if ("colorSelectView".equals(type)) {
            ((ColorSelectView) view).setColor(theme.getColor());
            return true;
        }
        return super.applyTheme(theme, type, view);
    }
}
