/*
 * Lets the user set two ReplayGain preamp levels, one for tracks with gain tags and one without,
 * on seek bars that map to a -15 to +15 dB range. Stored values are converted to progress when the
 * dialog opens. Moving a bar updates its dB label. OK saves both values to MusicPreferences and
 * passes them to AudioController; reset moves both bars to the middle of their range.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import java.util.HashMap;
import java.util.Map;

import media.adfree.music.mp3player.R;

import app.base.BaseDialog;

import app.audio.AudioController;
import app.music.MusicPreferences;

import app.math.MathUtil;

import app.theme.Theme;

import app.effect.GainRangeChecker;

import util.DrawableUtils;

public class ReplayGainDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;
    private TextView withTagText;
    private TextView withoutTagText;

    /**
     * Divides progress by max to get a fraction and interpolates it over -15 to 15 dB, the same
     * range used to load and label the bars.
     */
    private float progressToDb(SeekBar seekBar) {
        return MathUtil.interpolate(-15f, 15f, (float) seekBar.getProgress() / seekBar.getMax());
    }

    public static ReplayGainDialog newInstance() {
        return new ReplayGainDialog();
    }

    /**
     * Both update calls run before the OR. A short-circuit `||` would skip the second update
     * whenever the first reported a change.
     */
    private static boolean updatePreamps(float withTag, float withoutTag, GainRangeChecker checker) {
        boolean withTagChanged = checker.updateWithTag(withTag);
        boolean withoutTagChanged = checker.updateWithoutTag(withoutTag);
        return withTagChanged || withoutTagChanged;
    }

    /**
     * OK stores both dB values under the same keys that onCreateView reads, then applies them to
     * playback. Reset only moves the bars and saves nothing until OK is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                float withTag = progressToDb(withTagSeek);
                float withoutTag = progressToDb(withoutTagSeek);
                Map<String, Object> values = new HashMap<>();
                values.put("preamp_with_tag", withTag);
                values.put("preamp_without_tag", withoutTag);
                MusicPreferences.getInstance().putAll(values);
                AudioController.getInstance().editReplayGain(checker -> updatePreamps(withTag, withoutTag, checker), false
                );
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_reset:
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
                break;
        }
    }

    /**
     * Stored preamps default to 0. Each is normalized over -15..15, scaled by the bar's max and
     * truncated by the int cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = contentView.findViewById(R.id.with_tag_text);
        withoutTagText = contentView.findViewById(R.id.without_tag_text);
        withTagSeek = contentView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = contentView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        float withTag = MathUtil.normalize(-15f, 15f, MusicPreferences.getInstance()
            .getFloat("preamp_with_tag", 0f));
        withTagSeek.setProgress((int) (withTag * withTagSeek.getMax()), false);
        float withoutTag = MathUtil.normalize(-15f, 15f, MusicPreferences.getInstance().
            getFloat("preamp_without_tag", 0f));
        withoutTagSeek.setProgress((int) (withoutTag * withoutTagSeek.getMax()), false);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }

    /**
     * Gives bars tagged "dialogSeekBar" the theme thumb color and a progress drawable. The tag
     * counts as handled even when the view is not a SeekBar.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getColor());
                seekBar.setProgressDrawable(
                    DrawableUtils.createProgressDrawable(theme.getBackgroundColor(), theme.getColor(), 4));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }


    @Override
    public void onStartTrackingTouch(SeekBar myBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar myBar) {
    }

    // 进度改变
    @Override
    public void onProgressChanged(SeekBar myBar, int progress, boolean fromUser) {
        float db = Math.round(MathUtil.interpolate(-15f, 15f, (float) progress / myBar.getMax()) * 10f) / 10f;
        String text = (db > 0 ? "+" : "") + db + "dB";
        if (myBar == withTagSeek) {
            withTagText.setText(text);
        } else if (myBar == withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }
}
