/*
 * Shows a full-screen drive-mode player whose large controls forward taps to the AudioController
 * singleton. The onMusicChanged, onPlayStateChanged, onPlayModeChanged and updateProgress
 * callbacks mirror the controller's state on screen. initView sizes the buttons by a preference
 * and the screen orientation. It then reads the current track, play state, mode and position, so
 * the screen is filled before any change is reported. The seek bar seeks the player only on user
 * changes, and updateProgress leaves the bar alone while it is pressed. applyTheme styles views by
 * tag, including the tags set on previous and next only when forward and backward are hidden.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import graphics.ColorMath;

import app.music.ArtworkLoader;
import app.music.MusicPreferences;
import app.music.ShareHelper;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.audio.MusicFormat;

import app.mode.MusicQueue;
import app.mode.PlayModeUtil;

import app.theme.Theme;

import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.MusicCompare;
import util.ViewUtils;
import util.WindowUtil;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The track last passed to onMusicChanged; the favorite button toggles this track.
     */
    private Music music;

    private TextView titleView;
    private TextView artistView;
    private ImageView favoriteButton;
    private ImageView modeButton;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView currTimeView;
    private TextView totalTimeView;

    public static void start(Context context) {
        // Opens the reminder screen instead while the drive warning preference is set. Confirming
        // there clears the preference and opens this screen.
        AndroidUtil.start(context,
                MusicPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstance) {
        titleView = view.findViewById(R.id.drive_mode_title);
        artistView = view.findViewById(R.id.drive_mode_artist);
        playPauseButton = view.findViewById(R.id.drive_mode_play_pause);
        modeButton = view.findViewById(R.id.drive_mode);
        favoriteButton = view.findViewById(R.id.drive_mode_favorite);
        favoriteButton.setImageDrawable(ColorUtils.createStateListDrawable(this,
                new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));

        progressBar = view.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currTimeView = view.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = view.findViewById(R.id.drive_mode_total_time);
        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);

        View btnPre = view.findViewById(R.id.drive_mode_previous);
        btnPre.setOnClickListener(this);
        View btnNext = view.findViewById(R.id.drive_mode_next);
        btnNext.setOnClickListener(this);

        // The preference defaults to false, so forward and backward are hidden unless it has been
        // turned on.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView btnForward = view.findViewById(R.id.drive_mode_forward);
            btnForward.setImageResource(MusicFormat.getForwardIcon());
            btnForward.setOnClickListener(this);
            ImageView btnBackward = view.findViewById(R.id.drive_mode_backward);
            btnBackward.setImageResource(MusicFormat.getBackwardIcon());
            btnBackward.setOnClickListener(this);
        } else {
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            // With only three buttons, they are resized. Portrait uses 88 dp squares with 24 dp
            // padding on previous and next and none on play/pause. Landscape reads pixel sizes and
            // padding from dimension resources.
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                applyDpSizeAndPadding(btnPre, 88, 24, 24, 24, 24);
                applyDpSizeAndPadding(playPauseButton, 88, 0, 0, 0, 0);
                applyDpSizeAndPadding(btnNext, 88, 24, 24, 24, 24);
            } else {
                int buttonSize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
                int padding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
                applyPixelSizeAndPadding(btnPre, buttonSize, padding, padding, padding, padding);
                applyPixelSizeAndPadding(playPauseButton, buttonSize, 0, 0, 0, 0);
                applyPixelSizeAndPadding(btnNext, buttonSize, padding, padding, padding, padding);
            }
            // These tags route the two buttons to the filled-ripple branch of applyTheme. They
            // are set only when forward and backward are hidden.
            btnPre.setTag("previousView");
            btnNext.setTag("nextView");
        }

        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        // Reads the controller's current track, play state, mode and position once, so the views
        // are filled when the screen opens; onMusicChanged also sets the music field here.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Selected means playing.
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Window setup and immersive mode are applied before the base onPreCreate continues.
        WindowUtil.setupWindow(this);
        ShareHelper.setImmersiveMode(this, true);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onPlayModeChanged() {
        MusicQueue<Music> musicQueue = AudioController.getInstance().getPlayMode();
        modeButton.setImageResource(PlayModeUtil.getModeIcon(musicQueue));
    }

    @Override
    public void updateProgress(int currTime) {
        currTimeView.setText(MusicFormat.formatTime(currTime));
        // While the bar is pressed only the time text follows playback, so the bar does not jump
        // away from the user's finger.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(currTime);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the time text, and the bar if no longer pressed, are set again from the
        // controller's position.
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_favorite:
                // The favorite animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ArtworkLoader.getInstance().animate(v);
                }
                break;
            case R.id.drive_mode_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.drive_mode_forward:
                AudioController.getInstance().seekBy(MusicFormat.getForwardStep(), false);
                break;
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.drive_mode_backward:
                AudioController.getInstance().seekBy(MusicFormat.getBackwardStep(), false);
                break;
            case R.id.drive_mode_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.drive_mode:
                // Only the controller is changed here; the icon is updated in onPlayModeChanged.
                AudioController.getInstance().setPlayMode(PlayModeUtil.getNextMode());
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this, false);
                break;
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getColor());
            // The bar's background track is a translucent dark tint on light themes and a
            // translucent light tint on dark themes; the progress and thumb use the theme color.
            Drawable background = DrawableUtils.createProgressDrawable(theme.isLight() ? 0x26000000 : 0x80ffffff, theme.getColor(), 20);
            seekBar.setProgressDrawable(background);
            return true;
        }
        if ("playPauseButton".equals(tag)) {
            // The pressed state uses the text color at alpha 204 of 255, about 80 percent.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createPressedColorStateList(theme.getTextColor(), ColorMath.withAlpha(theme.getTextColor(), 204)));
            return true;
        }
        if ("favorite".equals(tag)) {
            // The icon shows the text color when not selected and a fixed color when selected,
            // matching the favorite state set in onMusicChanged.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getTextColor(), 0xFFFF5A5A));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        }
        if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        }
        if ("previousView".equals(tag) || "nextView".equals(tag)) {
            // Unlike controlButton, previous and next get a faint filled background, chosen by
            // theme lightness, rather than a transparent one.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(theme.isLight() ? 0x1A000000 : 0x1AFFFFFF, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music music) {
        // The old and new tracks are compared before the field is overwritten. A different track
        // resets the bar and elapsed time to 0, while the same track keeps its position and only
        // refreshes title, favorite state and duration.
        boolean equals = MusicCompare.isSame(this.music, music);
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        if (!equals) {
            progressBar.setProgress(0);
            currTimeView.setText(MusicFormat.formatTime(0));
        }
        totalTimeView.setText(MusicFormat.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // The bar's maximum is the track duration, so progress values map to the same time units;
        // seeking is disabled for a track whose id is -1.
        progressBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user seek the player, so setProgress calls in
        // this class never send a seek.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    /**
     * Converts the dp values with DensityUtil and sets width and height to the same size, for
     * example 88 dp for both. A view without layout params still gets its padding.
     */
    private void applyDpSizeAndPadding(View view, int size, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = layoutParams.height = DensityUtil.dpToPx(context, size);
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(DensityUtil.dpToPx(context, left), DensityUtil.dpToPx(context, top),
                DensityUtil.dpToPx(context, right), DensityUtil.dpToPx(context, bottom));
    }

    /**
     * Works like applyDpSizeAndPadding, but the values are already in pixels.
     */
    private void applyPixelSizeAndPadding(View view, int size, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = layoutParams.width = size;
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(left, top, right, bottom);
    }

}
