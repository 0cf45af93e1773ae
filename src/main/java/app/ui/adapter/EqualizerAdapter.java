/*
 * Shows one row per equalizer band, each a SeekBar with range -15 to 15 and a band label. Each
 * full bind reads the band's level from EqualizerManager, normalizes it with EqualizerHelper and
 * scales it to the bar's maximum. The animated array makes the next bind of a band animate to its
 * new value once, after which binds set progress directly. Two payloads choose the refresh path:
 * "updateAnimation" re-arms animation and rebinds fully, while "updateState" only applies the
 * enabled flag.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import media.adfree.music.mp3player.R;

import equalizer.EqualizerHelper;
import equalizer.EqualizerManager;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Indexed by band. Every entry starts true so the first bind of each band animates, and bind
     * clears an entry after it animates.
     */
    private final boolean[] animated = new boolean[10];
    private LayoutInflater inflater;
    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Defaults to 5 until setBands. A different count rebuilds every row, while the same count
     * does nothing.
     */
    private int bandCount = 5;
    private boolean enabled;

    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        Arrays.fill(animated, true);
    }

    public void setBands(int bandCount) {
        if (this.bandCount != bandCount) {
            this.bandCount = bandCount;
            notifyDataSetChanged();
        }
    }


    /**
     * Sent as a payload so only the enabled state changes and the bars' progress stays untouched.
     */
    public void setBandsEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return bandCount;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * The flags are re-armed before notifying, so each rebound row animates to its new value
     * instead of jumping.
     */
    public void updateBandValues() {
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BandViewHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // A full bind, which consumes the animation flags that updateBandValues just set.
            if ("updateAnimation".equals(payloads.get(0))) {
                onBindViewHolder(holder, position);
                return;
            }
            if ("updateState".equals(payloads.get(0))) {
                ((BandViewHolder) holder).updateEnabledState();
                return;
            }
        }
        // An empty or unknown payload also takes the full bind, which animates the band if its
        // flag is still set.
        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BandViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    private class BandViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private SeekBar seekBar;

        public BandViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            label = itemView.findViewById(R.id.equalizer_item_text);
            // The listener is read when the holder is created, so setOnSeekBarChangeListener must
            // run before rows are created; a later call does not reach existing holders.
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setRange(-15, 15);
        }

        public void updateEnabledState() {
            seekBar.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        public void bind() {
            // The adapter position doubles as the band index for the manager, the animated array
            // and the label.
            int index = getAdapterPosition();
            // Example: if normalize returns 0.5 and the bar's maximum is 30, progress becomes 15;
            // the cast truncates any fraction.
            int progress = (int) (EqualizerHelper.normalize(EqualizerManager.getInstance().getEqualizer().getBands().getBand(index)) * seekBar.getMax());
            if (animated[index]) {
                seekBar.setProgressAnimated(progress, true);
                animated[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // One seekListener serves every row, and this tag lets it tell which band a change
            // belongs to.
            seekBar.setTag(R.id.seek_bar_index, index);
            label.setText(EqualizerHelper.getBandLabel(index));
            updateEnabledState();
        }
    }
}
