/*
 * A RecyclerView.ItemDecoration that keeps a line of space below each row except the last and then
 * paints the divider into that gap. getItemOffsets and onDraw both use isLast, so the reserved
 * space and the drawn line always match.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid divider line of a given height under every row but the last, inset at the start edge.
 * Built with {@link DecorationBuilders.DividerDecorationBuilder} or {@link DividerBuilder}.
 */
public class RecycleDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int paddingStart;

    RecycleDividerDecoration(int color, int height, int paddingStart) {
        this.height = height;
        this.paddingStart = paddingStart;
        paint.setColor(color);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Without an adapter every row counts as last, so no space is reserved and nothing is
        // drawn.
        return adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom of the row is offset. The row's own bounds stay the same and the divider
        // sits in the added gap.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The start inset goes on the left in left-to-right layouts and on the right in
        // right-to-left ones. For example, width 400, no padding and inset 72 give 72..400 and
        // 0..328.
        int left = parent.getPaddingLeft() + (rtl ? 0 : paddingStart);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? paddingStart : 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            // Adding the row's translationY makes the line follow rows that item animations are
            // moving.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    /**
     * The same builder under this class's name.
     */
    public static class DividerBuilder extends DecorationBuilders.DividerDecorationBuilder {

        public DividerBuilder(Context context) {
            super(context);
        }
    }
}
