/*
 * Shows a song's cover image full-screen with a shared-element transition and lets the user save
 * it to storage. launch passes the cover URL in the intent, and initView reads it and wires the
 * buttons. loadImage postpones the enter transition and starts a Glide load, and onLoadResult
 * resumes the transition and records the outcome in the state field. onClick checks that state
 * before running saveImage on a pool thread. saveImage fetches the image as a file, hands it to
 * MusicFormat.saveAlbum and shows the result as a message. applyTheme gives the two tagged buttons
 * a rounded outlined background.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.Arrays;

import media.adfree.music.mp3player.R;

import app.audio.MusicFormat;

import app.theme.Theme;

import message.MessageParams;
import message.MessageStyle;
import message.MessageUtil;
import message.PlaybackListener;

import graphics.ColorMath;

import util.AppHolder;
import util.AppLog;
import app.util.DensityUtil;
import app.rennovio.ColorUtils;
import util.LoadErrorUtil;
import app.util.ToastUtil;
import util.ViewUtils;

import cover.MusicCoverUtil;
import app.thread.ThreadPool;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;

    private ProgressBar progressBar;

    private View saveButton;
    private View cancelButton;

    /**
     * The transition name passed here must match the one set on imageView in initView, or the
     * shared element will not pair between the two screens.
     */
    public static void launch(Activity activity, View sharedView, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", MusicCoverUtil.getMusicCover(music));
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "ActivityAlbumSave").toBundle());
    }

    private String imageUrl;
    private boolean isGif;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // GIF detection is a case-sensitive suffix check. "a.gif" counts as a GIF, but "a.GIF" or
        // "a.gif?x=1" do not. A null URL gives false.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (AppLog.debug) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Taps that reach the root view act as cancel. Taps on the save and cancel buttons go to
        // their own listener instead.
        rootView.setOnClickListener(this::onCancel);
        loadImage();
    }

    private void onCancel(View v) {
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The progress bar and both buttons are hidden before finish, so only the image takes part
        // in the exit animation.
        ViewUtils.setInvisible(progressBar, true);
        ViewUtils.setInvisible(saveButton, true);
        ViewUtils.setInvisible(cancelButton, true);
        finish();
        // 0 means no enter animation for the screen being returned to. This screen leaves with
        // album_save_out.
        overridePendingTransition(0, R.anim.album_save_out);
    }

    /**
     * The cancel button always closes the screen. For any other click the state decides what
     * happens: loading (0) and saving (3) are ignored, and failed (1) shows a toast. Only loaded
     * (2) moves to 3 and starts a save. The state is set to 3 on the main thread before the task
     * is queued, so repeated taps do not start a second save.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        if (state == 0) {
            return;
        }
        if (state == 1) {
            ToastUtil.show(this, R.string.album_load_failed);
            return;
        }
        if (state == 3) {
            return;
        }
        state = 3;
        ThreadPool.getExecutor().execute(this::saveImage);
    }

    /**
     * Runs on a ThreadPool thread because submit().get() blocks until Glide has produced the file.
     * Any exception from get() leaves file null, which ends in the failure message.
     */
    private void saveImage() {
        if (isDestroyed()) {
            return;
        }
        File file = null;
        try {
            file = Glide.with(this).asFile().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application application = AppHolder.getInstance().getApplication();
        String path = null;
        if (file != null) {
            // saveAlbum gets the GIF flag so the file can be kept as a GIF. A null return is
            // treated the same as a missing file.
            path = MusicFormat.saveAlbum(application, file, isGif);
        }
        String message;
        if (path != null) {
            message = getString(R.string.saved_to) + " " + path;
        } else {
            message = getString(R.string.album_load_failed);
        }

        // The result message appears at the bottom centre, 92dp above the edge, in dark grey text.
        MessageUtil.show(new PlaybackListener(this).setMessage(message).setStyle(new MessageStyle().setTextColor(0xFF262626)
                .setTextSize(DensityUtil.dpToPx(this, 24)).setMargin(DensityUtil.dpToPx(this, 6)))
                .setConfig(new MessageParams().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                        .setYOffset(DensityUtil.dpToPx(this, 92))));
        // Returning to 2 allows the user to save again.
        state = 2;
    }

    // 0: loading, 1: load failed, 2: loaded or saved, 3: saving
    private int state;

    /**
     * The enter transition stays postponed until a listener fires, so the shared element animates
     * into the loaded image. Save stays disabled and the state stays 0 until then.
     * DiskCacheStrategy.DATA keeps the source bytes on disk.
     */
    private void loadImage() {
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        state = 0;
        ViewUtils.setInvisible(progressBar, false);
        if (isGif) {
            Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            onLoadResult(true);
                            // Returning false lets Glide still put the resource or error drawable
                            // into imageView. The listener only observes the result.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            onLoadResult(false);
                            return false;
                        }

                    })
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            ActivityAlbumSave.this.onLoadResult(true);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (AppLog.debug) {
                                Log.e("ActivityAlbumSave", "onLoadFailed :" + LoadErrorUtil.getMessage(e));
                            }
                            ActivityAlbumSave.this.onLoadResult(false);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Called from both listener branches, for GIFs and other images alike. The postponed
     * transition is resumed even on failure, so the screen still appears. Save is enabled in both
     * cases; after a failure, state 1 makes a click show the load-failed toast instead of saving.
     */
    private void onLoadResult(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtils.setInvisible(progressBar, true);
        state = success ? 2 : 1;
        saveButton.setEnabled(true);
    }

    /**
     * Views tagged "saveButton" or "cancelButton" get a pill shape with a 50dp radius and a 1.5dp
     * white stroke over a translucent black fill. On Lollipop and later, a faint white ripple is
     * masked by a rounded rectangle of the same radii, so it stays inside the pill. On older
     * versions, a selector switches to a stroke-only pressed drawable. Other tags fall through to
     * the base theming.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DensityUtil.dpToPx(this, 50);
            int width = DensityUtil.dpToPx(this, 1.5F);

            GradientDrawable radiusDrawable = new GradientDrawable();
            radiusDrawable.setStroke(width, Color.WHITE);
            radiusDrawable.setCornerRadius(radius);
            radiusDrawable.setColor(0x26000000);

            Drawable result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float[] radii = new float[8];
                Arrays.fill(radii, radius);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
                result = new RippleDrawable(ColorStateList.valueOf(0x1AFFFFFF), radiusDrawable, shapeDrawable);
            } else {
                GradientDrawable stateDrawable = new GradientDrawable();
                // The stroke alpha is max(0x1A, 255 * 0.8). That is max(26, 204) = 204, so the
                // pressed stroke is white at alpha 204.
                stateDrawable.setStroke(width, ColorMath.withAlpha(Color.WHITE, Math.max(0x1A, (int) (Color.alpha(Color.WHITE) * 0.8f))));
                stateDrawable.setCornerRadius(radius);

                radiusDrawable.setColor(0x26000000);

                result = ColorUtils.createSelector(radiusDrawable, stateDrawable);
            }

            view.setBackground(result);
            // Returning true reports that this view's theming has been handled.
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }
}
