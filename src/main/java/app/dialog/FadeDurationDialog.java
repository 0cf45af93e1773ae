/*
 * Lets the user pick a fade duration in whole seconds on a seek bar and, on confirm, saves it and
 * applies it to playback. onCreateView reads the stored preferences to set the starting position.
 * onProgressChanged keeps the label in step with the bar, and onClick turns the bar position back
 * into milliseconds. Seek bar progress is one more than the seconds shown, and a duration of zero
 * also switches on gapless playback.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.base.BaseDialog;
import app.music.MusicPreferences;
import app.theme.Theme;
import util.DrawableUtils;

public class FadeDurationDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView durationText;
    private SeekBar seekBar;
    private String secondsUnit;

    public static FadeDurationDialog newInstance() {
        return new FadeDurationDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm) {
            dismiss();
            // Progress is offset by one from seconds, and progress 0 counts as 0 s. For example,
            // progress 4 gives 3 s and is stored as 3000 ms.
            int duration = Math.max(0, seekBar.getProgress() - 1) * 1000;
            // Both keys are written together so that they stay consistent: a zero duration turns
            // gapless playback on, and any other value turns it off.
            MusicPreferences.getInstance().putInt("fade_duration", duration);
            MusicPreferences.getInstance().putBoolean("gapless_playback", duration == 0);
            AudioController.getInstance().setFadeDuration(duration);
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        durationText = view.findViewById(R.id.fade_duration_text);
        secondsUnit = activity.getString(R.string.seconds);

        // Gapless playback overrides the stored duration. With neither key set, gapless defaults
        // to true, so the bar starts at 0 s. With gapless off and no stored duration, 3000 ms
        // gives 3 s.
        int fadeSeconds = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ? 0
                : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;

        seekBar = view.findViewById(R.id.fade_duration_seek);
        // Progress runs from 0 to 13, which the offset maps to 0 to 12 seconds.
        seekBar.setMax(13);
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is registered first, so this call also fills in the label. For example, 3 s
        // becomes progress 4.
        seekBar.setProgress(fadeSeconds + 1);

        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View targetView) {
        if ("dialogSeekBar".equals(tag)) {
            // The tag counts as handled even when the view is not a SeekBar; the base class never
            // sees it.
            if (targetView instanceof SeekBar) {
                ((SeekBar) targetView).setThumbColor(theme.getColor());
                ((SeekBar) targetView).setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getBackgroundColor(), theme.getColor(), 4));
            }
            return true;
        }
        return super.applyTheme(theme, tag, targetView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This uses the same formula as onClick, so the label always matches what is saved. Both
        // progress 0 and progress 1 read "0".
        durationText.setText(Math.max(0, progress - 1) + " " + secondsUnit);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
