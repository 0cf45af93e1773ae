/*
 * A FrameLayout that is measured twice: once normally, then again with the exact square specs that
 * a SquareMeasurer derives from the first result. An outline provider built from the current size
 * and the cornerRadius attribute clips the children when the radius is positive.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import media.adfree.music.mp3player.R;

/**
 * A square FrameLayout whose children are clipped to rounded corners (attribute cornerRadius,
 * default 0). The size comes from a {@link SquareMeasurer.MeasureListener}.
 */
public class SquareCornerFrameLayout extends FrameLayout {
    private final SquareMeasurer measurer = new SquareMeasurer();
    private float cornerRadius;

    public SquareCornerFrameLayout(Context context) {
        this(context, null);
    }

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareCornerFrameLayout);
        cornerRadius = a.getDimension(R.styleable.SquareCornerFrameLayout_cornerRadius, 0f);
        a.recycle();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is read from the view's current size, so it follows every
                // re-measure.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // With a zero radius the outline is not used for clipping.
        setClipToOutline(cornerRadius > 0);
    }

    public void setSquare(SquareMeasurer.MeasureListener listener) {
        // A null listener makes the measurer fall back to a square as wide as the measured width.
        measurer.setListener(listener);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only finds the size the parent allows. Its result feeds the measurer.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = measurer.measure(getMeasuredWidth(), getMeasuredHeight());
        // The second pass re-measures the children at the final exact size; for example, a
        // measured width of 300 with ratio 1 gives 300 by 300.
        super.onMeasure(specs[0], specs[1]);
    }
}
