/*
 * Shows a caller-supplied header view at position 0, followed by six fixed sound effects, each
 * with an icon, a name and a use button. Whether a row is in use is read from EqualizerManager by
 * comparing the current effect's id with the row's effectId. A button click either applies that
 * effect or turns the equalizer off. notifyEffectsChanged then sends an "updateState" payload to
 * every effect row, so each one re-reads the manager and only its button changes.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import theme.ThemeManager;
import equalizer.EqualizerManager;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<EffectItem> effects;
    private LayoutInflater inflater;
    /**
     * A single caller-built view; every header holder wraps this same instance, and the inflater
     * is not used for it.
     */
    private View header;

    public EffectAdapter(LayoutInflater inflater, View header) {
        this.inflater = inflater;
        this.header = header;
        this.effects = createEffects();
    }

    /**
     * The rows match the manager's current effect only through effectId, not through their
     * position in this list.
     */
    private static List<EffectItem> createEffects() {
        List<EffectItem> effects = new ArrayList<>();
        effects.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        effects.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        effects.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        effects.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        effects.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        effects.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return effects;
    }

    public void notifyEffectsChanged() {
        // Starts at 1 to skip the header; the count getItemCount() - 1 equals effects.size(), so
        // with 6 effects it covers positions 1 to 6.
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }

    @Override
    public int getItemCount() {
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes view type 2; effect rows keep the base type.
        if (position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            return;
        }
        ((EffectViewHolder) holder).bind(effects.get(position - 1));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. The header, an empty payload list or any other first
        // payload take the full bind in super, which reaches the two-argument overload; that
        // overload returns early for the header.
        if (holder.getItemViewType() == 2 || payloads.isEmpty() || !"updateState".equals(payloads.get(0))) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        ((EffectViewHolder) holder).updateUseState();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new HeaderViewHolder(header);
        }
        return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    private static class EffectItem {
        int iconRes;
        int nameRes;
        int effectId;

        public EffectItem(int iconRes, int nameRes, int effectId) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectId = effectId;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView name;
        private final TextView useButton;
        private EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.group_effect_item_icon);
            name = itemView.findViewById(R.id.group_effect_item_name);
            useButton = itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            int color = ThemeManager.getInstance().getCurrentTheme().getColor();
            int radius = DensityUtil.dpToPx(itemView.getContext(), 100f);
            int strokeWidth = DensityUtil.dpToPx(itemView.getContext(), 1.5F);
            // The background and text colours are built once from the theme colour when the holder
            // is created. A holder created before a theme change keeps the old colour until it is
            // recreated.
            ViewUtils.setBackground(useButton, ColorUtils.createSelector(DrawableUtils.createStrokeDrawable(radius, strokeWidth, color, 0x1affffff),
                    DrawableUtils.createStrokeDrawable(radius, strokeWidth, 0x80ffffff, 0x1affffff), null));
            useButton.setTextColor(ColorUtils.createColorStateList(color, 0x80ffffff));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;

            icon.setImageResource(effect.iconRes);
            name.setText(effect.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            EqualizerManager manager = EqualizerManager.getInstance();
            // effectIds are distinct in the list, so at most one row shows the in-use text at a
            // time.
            boolean use = manager.getCurrentEffect().getId() == effect.effectId;
            useButton.setSelected(use);
            useButton.setText(use ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // An unused effect is applied. Pressing the button of the effect already in use turns
            // the equalizer off rather than switching to another effect.
            if (!useButton.isSelected()) {
                EqualizerManager.getInstance().useEffect(effect.effectId, true);
            } else {
                EqualizerManager.getInstance().setEnabled(false, true);
            }
            // Every effect row is refreshed, so the row that was in use before also clears its
            // button.
            notifyEffectsChanged();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
