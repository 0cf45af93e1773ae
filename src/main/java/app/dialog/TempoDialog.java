/*
 * Lets the user change playback speed and pitch with two seek bars, each with a label and a reset
 * button. Moves made by the user go to AudioController. State updates arriving through onEvent
 * move the bars back, which refreshes the labels through onProgressChanged. Both bars share one
 * change listener and are told apart by view id.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.audio.SpeedPitchLevels;
import app.base.BaseDialogFragment;
import theme.ThemeManager;

import media.adfree.music.mp3player.R;

/**
 * Speed and pitch sliders. Thumb positions follow SpeedPitchLevels state at creation and on every
 * onEvent.
 */
public class TempoDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private TextView speedText;
    private TextView pitchText;
    private SeekBar speedSeek;
    private SeekBar pitchSeek;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tempo, null);
        pitchText = rootView.findViewById(R.id.popup_text_pitch);
        speedText = rootView.findViewById(R.id.popup_text_speed);
        pitchSeek = rootView.findViewById(R.id.popup_seek_pitch);
        // Pitch has 24 steps and speed has 20. progress / max gives the ratio used by SpeedPitchLevels.
        pitchSeek.setMax(24);
        pitchSeek.setThumbColor(ThemeManager.getInstance().getCurrentTheme().getColor());
        pitchSeek.setOnSeekBarChangeListener(this);
        speedSeek = rootView.findViewById(R.id.popup_seek_speed);
        speedSeek.setMax(20);
        speedSeek.setThumbColor(ThemeManager.getInstance().getCurrentTheme().getColor());
        speedSeek.setOnSeekBarChangeListener(this);

        rootView.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        rootView.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Feeds the current SpeedPitchLevels state through the same path as later updates, so the
        // initial thumb positions use the same rounding.
        this.onEvent(SpeedPitchLevels.getState());
        return rootView;
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        if (data instanceof SpeedPitchLevels.Change) {
            SpeedPitchLevels.Change state = (SpeedPitchLevels.Change) data;
            // A bar the user is pressing is left alone, so an update can't pull the thumb from
            // under the finger. Rounding maps the ratio to a step: a speed ratio of 0.5 gives 10
            // of 20, and a pitch ratio of 0.25 gives 6 of 24.
            if (state.hasSpeed() && !speedSeek.isPressed()) {
                speedSeek.setProgress(Math.round(state.getSpeedRatio() * speedSeek.getMax()));
            }
            if (state.hasPitch() && !pitchSeek.isPressed()) {
                pitchSeek.setProgress(Math.round(state.getPitchRatio() * pitchSeek.getMax()));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The ratio is progress over the bar's max: pitch step 12 of 24 gives 0.5, and speed step
        // 5 of 20 gives 0.25. SpeedPitchLevels turns the ratio into label text and controller
        // values.
        float ratio = (float) progress / bar.getMax();
        if (bar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(c.getString(R.string.equalizer_pitch) + ": " + SpeedPitchLevels.formatPitch(ratio));
            // Only user changes go to the controller. setProgress from onEvent updates just the
            // label, so nothing is echoed back.
            if (fromUser) {
                AudioController.getInstance().setPitch(SpeedPitchLevels.pitchFromProgress(ratio), true);
            }
        } else {
            // Any bar other than the pitch bar is handled as the speed bar.
            speedText.setText(c.getString(R.string.equalizer_speed) + ": " + SpeedPitchLevels.formatSpeed(ratio) + " x");
            if (fromUser) {
                AudioController.getInstance().setSpeed(SpeedPitchLevels.speedFromProgress(ratio), true);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        setSeekBarTracking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        setSeekBarTracking(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.popup_refresh_pitch) {
            // The reset buttons send 1.0 straight to the controller; the bars are not moved here.
            AudioController.getInstance().setPitch(1.0F, true);
        } else if (id == R.id.popup_refresh_speed) {
            AudioController.getInstance().setSpeed(1.0F, true);
        }
    }

}
