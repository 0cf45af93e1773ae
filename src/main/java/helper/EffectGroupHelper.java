package helper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.audio.PlayerManager;
import equalizer.EqualizerManager;
import event.EventData;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;

/**
 * The header of the sound effect list (ActivityEffectGroup): the switch that turns the effects
 * (the equalizer) on and off, and the player's volume.
 */
public class EffectGroupHelper implements SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener {
    private final View header;
    private final TextView titleText;
    private final SelectBox enableBox;
    private final SeekBar volumeSeek;

    public EffectGroupHelper(BaseActivity activity, RecyclerView recyclerView) {
        header = activity.getLayoutInflater().inflate(R.layout.layout_effect_group_header, recyclerView, false);
        titleText = header.findViewById(R.id.effect_group_title);
        enableBox = header.findViewById(R.id.effect_group_box);
        enableBox.setOnSelectChangedListener(this);
        volumeSeek = header.findViewById(R.id.effect_group_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        refresh();
        // The list adds the header only when it lays it out, after the screen was coloured.
        ThemeManager.getInstance().applyTheme(header, activity);
    }

    public View getHeader() {
        return header;
    }

    /**
     * The player's volume changed.
     */
    public void refresh() {
        volumeSeek.setProgress(Math.round(PlayerManager.getInstance().getVolume() * volumeSeek.getMax()));
    }

    /**
     * The effects were switched: the event holds whether they play now.
     */
    public void update(EventData event) {
        boolean enabled = (Boolean) event.getData();
        enableBox.setSelected(enabled);
        titleText.setSelected(enabled);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean isClick, boolean selected) {
        if (isClick) {
            EqualizerManager.getInstance().setEnabled(selected, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            PlayerManager.getInstance().setVolume(progress / (float) seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
