package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout kept square; by default as wide as it is measured, otherwise as the
 * {@link SquareRatio} says.
 */
public class SquareFrameLayout extends FrameLayout {
    private final SquareMeasurer measurer = new SquareMeasurer();

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareRatio ratio) {
        measurer.setListener(ratio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = measurer.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }
}
