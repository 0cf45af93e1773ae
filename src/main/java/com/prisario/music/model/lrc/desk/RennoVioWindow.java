package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.base.Refreshable;
import app.music.MusicPreferences;
import app.rennovio.ColorUtils;
import app.rennovio.PresetColorPanel;
import app.rennovio.RennoVioManager;
import lyric.LyricHelper;
import media.adfree.music.mp3player.R;
import overlay.OverlayManager;

// The floating desktop lyrics: the playing song's lyric over other apps, moved by dragging it.
public class RennoVioWindow implements Refreshable {

    /** Colour stops of the other lines' colour bar, left to right. */
    public static int[] normalColors = {0xFFFFFFFF, 0xFFFF8080, 0xFFFFE080, 0xFF80FF80, 0xFF80E0FF, 0xFFB080FF,
            0xFF808080};
    /** Colour stops of the current line's colour bar, left to right. */
    public static int[] currentColors = {0xFFFFFFFF, 0xFFFF0000, 0xFFFFC000, 0xFF00FF00, 0xFF00C0FF, 0xFF8000FF,
            0xFFFF00C0};

    private View root;
    private View bar;
    private View settings;
    private LyricView lyricView;
    private WindowManager.LayoutParams params;

    public boolean isShowing() {
        return root != null;
    }

    /**
     * Adds the window over other apps, where the user left it, and follows the playing song. Without
     * the permission to draw over other apps nothing is shown.
     */
    public void show(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return;
        MusicPreferences prefs = MusicPreferences.getInstance();
        root = LayoutInflater.from(context).inflate(R.layout.layout_desk_lrc, null);
        bar = root.findViewById(R.id.desk_lrc_bar);
        settings = root.findViewById(R.id.desk_lrc_settings);
        lyricView = root.findViewById(R.id.desk_lrc_view);
        lyricView.setTextSize(prefs.getRennoVioSize());
        lyricView.setAlpha(prefs.getRennoVioAlpha());
        lyricView.setOnTouchListener(new DragListener());
        root.findViewById(R.id.desk_lrc_lock).setOnClickListener(v -> RennoVioManager.getInstance().setLocked(true));
        root.findViewById(R.id.desk_lrc_settings_button).setOnClickListener(
                v -> setSettingsVisible(settings.getVisibility() != View.VISIBLE));
        root.findViewById(R.id.desk_lrc_close).setOnClickListener(v -> RennoVioManager.getInstance().setEnabled(false));
        initColors(context);
        params = OverlayManager.createParams(
                prefs.getRennoVioPosition(context.getResources().getDisplayMetrics().heightPixels / 4));
        setLocked(prefs.isRennoVioLock(), false);
        OverlayManager.getInstance().addView(root, params);
        AudioController.getInstance().addListener(this);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    public void dismiss() {
        AudioController.getInstance().removeListener(this);
        OverlayManager.getInstance().removeView(root);
        root = null;
    }

    /**
     * The text is sized again, as a new font scale sizes it differently.
     */
    public void onConfigurationChanged(Configuration configuration) {
        lyricView.setTextSize(MusicPreferences.getInstance().getRennoVioSize());
    }

    /**
     * A locked window lets every touch through to the app below and hides its bar.
     *
     * @param update whether the shown window takes the change now (false before it is added)
     */
    public void setLocked(boolean locked, boolean update) {
        if (locked) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            bar.setVisibility(View.GONE);
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (update) {
            OverlayManager.getInstance().updateView(root, params);
        }
    }

    public void setSettingsVisible(boolean visible) {
        settings.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMusicChanged(Music music) {
        LyricHelper.bind(lyricView, music);
        if (music != null) {
            lyricView.setTimeOffset(music.getTimeOffset());
        }
        lyricView.setCurrentTime(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void updateProgress(int position) {
        lyricView.setCurrentTime(position);
    }

    /**
     * The presets and the two colour bars. Dragging a bar picks a colour of its own, which replaces
     * the preset.
     */
    private void initColors(Context context) {
        MusicPreferences prefs = MusicPreferences.getInstance();
        SeekBar currentBar = root.findViewById(R.id.desk_lrc_current_color);
        SeekBar normalBar = root.findViewById(R.id.desk_lrc_normal_color);
        PresetColorPanel panel = new PresetColorPanel(context, root.findViewById(R.id.desk_lrc_presets), lyricView,
                currentBar, normalBar);
        // The bars run left to right in every layout direction, so do their gradients.
        currentBar.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, currentColors));
        normalBar.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, normalColors));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                applyColor(seekBar == currentBar, seekBar, progress);
                if (seekBar == currentBar) {
                    prefs.setRennoVioCustomCurrentColorPosition(progress);
                } else {
                    prefs.setRennoVioCustomNormalColorPosition(progress);
                }
                prefs.setRennoVioPresetColorPosition(-1);
                panel.loadSelectedIndex();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        currentBar.setOnSeekBarChangeListener(listener);
        normalBar.setOnSeekBarChangeListener(listener);
        if (prefs.getRennoVioPresetColorPosition() == -1) {
            applyColor(true, currentBar, prefs.getRennoVioCustomCurrentColorPosition());
            applyColor(false, normalBar, prefs.getRennoVioCustomNormalColorPosition());
            panel.loadSelectedIndex();
        } else {
            panel.applyCurrentPreset();
        }
    }

    /**
     * Colours the current line (or the other lines) with the colour at position 0..100 of its bar.
     */
    private void applyColor(boolean current, SeekBar seekBar, int position) {
        int color = ColorUtils.interpolateColor(current ? currentColors : normalColors, position / 100f);
        if (current) {
            lyricView.setCurrentTextColor(color);
        } else {
            lyricView.setNormalTextColor(color);
        }
        seekBar.setProgressInner(position);
        seekBar.setThumbOverlayColor(color);
    }

    /**
     * Dragging moves the window up or down and keeps the place; a tap shows or hides the bar.
     */
    private class DragListener implements View.OnTouchListener {
        private float downRawY;
        private int downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    downY = params.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dy = (int) (event.getRawY() - downRawY);
                    if (moved || Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        moved = true;
                        params.y = downY + dy;
                        OverlayManager.getInstance().updateView(root, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        MusicPreferences.getInstance().setRennoVioPosition(params.y);
                    } else if (bar.getVisibility() == View.VISIBLE) {
                        bar.setVisibility(View.GONE);
                        setSettingsVisible(false);
                    } else {
                        bar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return true;
        }
    }
}
