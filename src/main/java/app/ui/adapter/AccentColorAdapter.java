/*
 * Drives a list of accent-colour swatches followed by one trailing colour-wheel entry. Both holder
 * types inflate the same item layout and differ only in their drawables and click handling.
 * selectedPosition is the shared selection state: setSelectedColor and swatch clicks write it, and
 * each bind reads it to show or hide the check icon. A swatch click updates the selection, rebinds
 * every row, then reports the colour to the listener. The wheel entry only notifies the listener
 * and leaves selectedPosition as it is.
 */
package app.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import media.adfree.music.mp3player.R;

import app.util.ArrayUtil;
import util.ViewUtils;

/**
 * Lists every entry of colors, then one extra rainbow entry in the last position, which opens the
 * colour wheel. selectedPosition -1 marks the rainbow entry; any other value is an index into colors.
 */
public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Starts at -1, so the rainbow entry shows as selected until setSelectedColor or a swatch
     * click changes it.
     */
    private int selectedPosition = -1;
    /**
     * Optional; both holders check it for null before calling it.
     */
    private AccentColorListener listener;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener listener) {
        this.listener = listener;
    }

    /**
     * Every row is rebound, not just the new one, because the row that was selected before must
     * hide its check icon. If the colour is not found and indexOf returns -1, the rainbow entry
     * becomes the selected one.
     */
    public void setSelectedColor(int color) {
        selectedPosition = ArrayUtil.indexOf(colors, color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing rainbow entry. An empty colors array still shows that one
        // item.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks only the trailing rainbow entry. All color entries keep the base view type.
        if (position == getItemCount() - 1) {
            return 2;
        }
        // The base adapter returns 0 here, so every swatch falls into the default branches of
        // onCreateViewHolder and onBindViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The rainbow entry is last, not first, so position indexes colors directly with no
        // offset.
        switch (holder.getItemViewType()) {
            case 2:
                ((DefaultViewHolder) holder).bindState(selectedPosition == -1);
                break;
            default:
                ((ColorViewHolder) holder).bindColor(colors[position], selectedPosition == position);
                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate the same layout, so only the holder class decides the drawables
        // and the click behaviour.
        switch (viewType) {
            case 2:
                return new DefaultViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
            default:
                return new ColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
    }

    private final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final ImageView selectIcon;
        /**
         * Remembered at bind time so onClick can report the colour without indexing colors again.
         */
        private int color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = this.itemView.findViewById(R.id.accent_color_image);
            selectIcon = this.itemView.findViewById(R.id.accent_color_select);
            image.setOnClickListener(this);
            // The check icon's backdrop does not depend on the bound colour, so it is built once
            // per holder rather than on every bind.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(0x0d000000);
            ViewUtils.setBackground(selectIcon, drawable);
        }

        /**
         * A new oval drawable is made on each bind because the holder is recycled across colours.
         * The check icon's visibility follows selected.
         */
        public void bindColor(int color, boolean selected) {
            this.color = color;
            // circle
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            image.setImageDrawable(drawable);
            ViewUtils.setInvisible(selectIcon, !selected);
        }

        @Override
        public void onClick(View v) {
            // Because the rainbow entry is last, the adapter position is also the index into
            // colors. The local selection is updated before the listener runs.
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
    }

    private final class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final ImageView selectIcon;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.accent_color_image);
            selectIcon = itemView.findViewById(R.id.accent_color_select);
            image.setOnClickListener(this);
            // The sweep-gradient oval never depends on bound data, so it is set up once here;
            // bindState only toggles the check icon.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColors(new int[]{0xfffb0cef, 0xfffed61a, 0xff28fe14, 0xff06fbf1,
                    0xff5891fe, 0xfffc11e8, 0xfffb0cef});
            image.setImageDrawable(drawable);
            image.setOnClickListener(this);
            GradientDrawable selectBackground = new GradientDrawable();
            selectBackground.setShape(GradientDrawable.OVAL);
            selectBackground.setColor(0x0d000000);
            ViewUtils.setBackground(selectIcon, selectBackground);
        }

        public void bindState(boolean selected) {
            ViewUtils.setInvisible(selectIcon, !selected);
        }

        @Override
        public void onClick(View v) {
            if (AccentColorAdapter.this.listener != null) {
                listener.onColorWheelSelected();
            }
        }
    }

    /**
     * onColorSelected carries a swatch's colour value, and onColorWheelSelected, with no argument,
     * belongs to the trailing wheel entry.
     */
    public interface AccentColorListener {
        void onColorSelected(int color);

        void onColorWheelSelected();
    }
}
