/*
 * Shows a fixed array of colors as rounded swatches in a RecyclerView and outlines the swatch
 * whose value matches the selected color. setSelectedColor stores the value and asks for a partial
 * rebind with the "updateState" payload. The payload-aware onBindViewHolder turns that into a call
 * that only redraws the outline, so the swatch drawable is not rebuilt. Clicks go to the optional
 * listener with the swatch color and its position.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.callback.ItemClickCallback;

import app.util.DensityUtil;
import util.DrawableUtils;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  private final int[] colors;
  /**
   * Compared by exact int value against each swatch, so if no swatch equals it none is outlined;
   * it is 0 until set.
   */
  private int selectedColor;
  private ItemClickCallback<Integer> listener;

  public ColorPickerAdapter(Context context, int[] colors) {
    this.context = context;
    this.colors = colors;
  }

  public void setSelectedColor(int color) {
    this.selectedColor = color;
    // Already bound holders keep their swatch drawable and only have their background redone.
    notifyItemRangeChanged(0, getItemCount(), "updateState");
  }

  public void setListener(ItemClickCallback<Integer> listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return colors.length;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ColorHolder) holder).bind(colors[position]);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    // Any other payload list, including an empty one, falls through to super, which does a full
    // bind through the two-argument onBindViewHolder.
    if (payloads.contains("updateState")) {
      ((ColorHolder) holder).updateSelection();
      return;
    }
    super.onBindViewHolder(holder, position, payloads);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, viewGroup, false));
  }

  private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView imageView;
    private int color;

    public ColorHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.item_image);
      itemView.setOnClickListener(this);
    }

    void bind(int color) {
      this.color = color;
      Drawable drawable = DrawableUtils.createRoundRect(DensityUtil.dpToPx(context, 4.0f), color);
      imageView.setImageDrawable(drawable);
      updateSelection();
    }

    void updateSelection() {
      if (selectedColor == color) {
        // Uses the same 4dp corner radius as the swatch with a 2dp stroke; the last argument is
        // white at alpha 0x33.
        Drawable drawable = DrawableUtils.createRoundRectStroke(DensityUtil.dpToPx(context, 4.0f), DensityUtil.dpToPx(context, 2.0f), color, 0x33FFFFFF);
        imageView.setBackground(drawable);
      } else {
        imageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
      }
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // Reports the color value itself, not its index; getAdapterPosition returns NO_POSITION
        // (-1) while the item is being removed.
        listener.onItemClick(color, v, getAdapterPosition());
      }
    }
  }
}
