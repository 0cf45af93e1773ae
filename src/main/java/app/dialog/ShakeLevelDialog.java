/*
 * Edits the shake sensitivity, held as SeekBar progress divided by its max. Minus, plus and reset
 * move the bar without saving. Only OK turns the progress back into a level, stores it in
 * MusicPreferences, passes it to ShakeManager and dispatches a ShakeLevelChangedEvent to the host
 * activity. The number label follows each reported progress change.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.SeekBar;

import media.adfree.music.mp3player.R;

import app.audio.ShakeManager;
import app.base.BaseDialog;
import app.music.MusicPreferences;
import app.theme.Theme;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * Dialog that lets the user adjust the shake sensitivity level.
 */
public class ShakeLevelDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView levelText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * Order: persist first, then update the running ShakeManager, then notify the host.
     */
    private void saveShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().updateLevel(level);
        activity.dispatchData(new ShakeLevelChangedEvent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // The float cast makes this real division. For example, progress 7 with max 10 saves
            // 0.7, where integer division would give 0.
            saveShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Reset to default sensitivity (midpoint).
            seekBar.setProgress((int) (0.5f * seekBar.getMax()), false);
        } else if (id == R.id.shake_level_minus) {
            // Clamped at 0, so minus at the bottom keeps progress at 0.
            seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
        } else if (id == R.id.shake_level_plus) {
            // Clamped at max. For example, with max 10, plus at 10 stays at 10.
            seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = root.findViewById(R.id.shake_level_number);
        seekBar = root.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float savedLevel = MusicPreferences.getInstance().getShakeLevel();
        // Converts the stored level back to progress, truncating: 0.55 with max 10 gives 5. The
        // listener is set first, so if this call reports a change the label is filled in too.
        seekBar.setProgress((int) (savedLevel * seekBar.getMax()), false);
        root.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        root.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return root;
    }

    /**
     * Whether applying the theme to this view has been handled.
     *
     * @return true for skin tags we know how to render; otherwise the parent's result
     */
    @Override
    public boolean applyTheme(Theme themeModel, Object tag, View view) {

        // Both tags return true even when the view is not of the expected type, so no other
        // handler styles it.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeModel.getColor()));
                ViewUtils.setBackground(view,
                        DrawableUtils.createSelector(Color.TRANSPARENT, themeModel.getBackgroundColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar sb = (SeekBar) view;
                sb.setThumbColor(themeModel.getColor());
                sb.setProgressDrawable(DrawableUtils.createProgressDrawable(themeModel.getBackgroundColor(), themeModel.getColor(), 4));
            }
            return true;
        }
        return super.applyTheme(themeModel, tag, view);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * fromUser is not checked, so every reported change updates the label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Display the level as 1-based so the minimum shows as "1" rather than "0".
        levelText.setText(String.valueOf(progress + 1));
    }

    /** Event dispatched to the host activity when the shake level changes. */
    public static class ShakeLevelChangedEvent {
    }
}
