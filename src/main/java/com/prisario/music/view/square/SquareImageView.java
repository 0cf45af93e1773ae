package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView kept square; by default as wide as it is measured, otherwise as the
 * {@link SquareRatio} says, whose overlay colour is drawn over the image.
 */
public class SquareImageView extends AppCompatImageView {
    private final SquareMeasurer measurer = new SquareMeasurer();
    private int overlayColor;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareRatio ratio) {
        measurer.setListener(ratio);
        overlayColor = ratio != null ? ratio.getOverlayColor() : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = measurer.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(overlayColor) != 0) {
            canvas.drawColor(overlayColor);
        }
    }
}
