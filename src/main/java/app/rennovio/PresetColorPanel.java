/*
 * Shows a horizontal row of fixed color presets and applies the chosen one to a LyricView and two
 * SeekBars. Each preset holds a position on each of two RennoVioWindow color ranges and the colors
 * those positions pick. A click stores the row's index in MusicPreferences, applies the preset and
 * redraws every row; applyCurrentPreset reads the stored index back, applies it and scrolls to it.
 * selectedIndex is shared by the panel, the adapter and every view holder, and decides which row
 * shows its check mark.
 */
package app.rennovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.RennoVioWindow;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;

import media.adfree.music.mp3player.R;

public class PresetColorPanel {
    private List<ColorPreset> presets;
    private LinearLayoutManager layoutManager;
    private PresetAdapter adapter;
    private LyricView lyricView;
    private com.prisario.music.view.SeekBar currentColorSeekBar;
    private com.prisario.music.view.SeekBar normalColorSeekBar;
    /**
     * -1 means no row is selected and no check mark shows, until loadSelectedIndex or a click sets
     * it.
     */
    private int selectedIndex = -1;

    public PresetColorPanel(Context context, RecyclerView recyclerView, LyricView lyricView, SeekBar currentColorSeekBar, SeekBar normalColorSeekBar) {
        presets = createPresets();
        this.lyricView = lyricView;
        this.currentColorSeekBar = currentColorSeekBar;
        this.normalColorSeekBar = normalColorSeekBar;
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private List<ColorPreset> createPresets() {
        List<ColorPreset> list = new ArrayList<>();
        // The arguments are (normal, current), each 0..100 and read as a ratio. ColorPreset(46, 100)
        // takes normalColor 0.46 along normalColors and currentColor at the last stop of
        // currentColors.
        list.add(new ColorPreset(19, 28));
        list.add(new ColorPreset(46, 100));
        list.add(new ColorPreset(52, 10));
        list.add(new ColorPreset(87, 32));
        list.add(new ColorPreset(17, 13));
        list.add(new ColorPreset(33, 4));
        list.add(new ColorPreset(16, 38));
        list.add(new ColorPreset(42, 100));
        list.add(new ColorPreset(70, 100));
        list.add(new ColorPreset(53, 28));
        list.add(new ColorPreset(96, 51));
        list.add(new ColorPreset(32, 37));
        list.add(new ColorPreset(16, 100));
        list.add(new ColorPreset(33, 92));
        list.add(new ColorPreset(84, 12));

        return list;
    }

    /**
     * Sets both text colors and moves both bars to the preset's positions.
     */
    private void applyPreset(ColorPreset preset) {
        lyricView.setNormalTextColor(preset.normalColor);
        lyricView.setCurrentTextColor(preset.currentColor);
        currentColorSeekBar.setProgress(preset.currentPosition);
        normalColorSeekBar.setProgress(preset.normalPosition);
        // Each thumb shows the color its bar's value picks.
        currentColorSeekBar.setThumbOverlayColor(preset.currentColor);
        normalColorSeekBar.setThumbOverlayColor(preset.normalColor);
    }

    public void applyCurrentPreset() {
        loadSelectedIndex();
        // With the 15 presets here only 0 to 14 pass; a stored -1 or larger index leaves the views
        // as they are.
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            applyPreset(presets.get(selectedIndex));
            // Offset 0 puts the selected preset at the start edge of the row.
            layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    public void loadSelectedIndex() {
        selectedIndex = MusicPreferences.getInstance().getRennoVioPresetColorPosition();
        // The whole list is redrawn so the check mark moves to the loaded index.
        adapter.notifyDataSetChanged();
    }

    /**
     * The colors are computed once, when the preset is built, from each position divided by 100.
     */
    private class ColorPreset {
        public int normalPosition;
        public int currentPosition;
        public int normalColor;
        public int currentColor;

        public ColorPreset(int normalPosition, int currentPosition) {
            this.normalPosition = normalPosition;
            this.currentPosition = currentPosition;
            normalColor = ColorUtils.interpolateColor(RennoVioWindow.normalColors, normalPosition / 100f);
            currentColor = ColorUtils.interpolateColor(RennoVioWindow.currentColors, currentPosition / 100f);
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            holder.bind(presets.get(position), position);
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetViewHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        @Override
        public long getItemId(int position) {
            // The position serves as a stable id because the preset list never changes after
            // construction.
            return position;
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ColorPreset preset;
        private int position;
        private ImageView image;
        private ImageView checkImage;

        public PresetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.itemImage);
            checkImage = itemView.findViewById(com.google.android.material.R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        public void bind(ColorPreset preset, int position) {
            this.preset = preset;
            this.position = position;
            // The upper half shows the current color and the lower half the normal color.
            image.setImageDrawable(new CircleColorDrawable(preset.currentColor, preset.normalColor));
            // Only the row whose position equals selectedIndex shows its check.
            checkImage.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Uses the position saved in bind, so the holder must be bound before a click arrives.
            selectedIndex = position;
            MusicPreferences.getInstance().setRennoVioPresetColorPosition(position);
            applyPreset(preset);
            // A full redraw is needed because the previously checked row must hide its check as
            // well.
            adapter.notifyDataSetChanged();
        }
    }
}
