package com.prisario.music.view.square;

import android.view.View;

/**
 * Measures the square views: after the normal pass, a {@link MeasureListener} turns the measured
 * size into the final EXACTLY specs. Without a listener the view is a square as wide as it is
 * measured.
 */
public class SquareMeasurer {

    /**
     * Turns a view's measured size into its final {widthSpec, heightSpec}.
     */
    public interface MeasureListener {
        int[] measure(int measuredWidth, int measuredHeight);
    }

    private static final MeasureListener WIDTH_SQUARE = SquareRatio.create(SquareRatio.BASE_WIDTH, 1f);

    private MeasureListener listener = WIDTH_SQUARE;

    public void setListener(MeasureListener listener) {
        this.listener = listener != null ? listener : WIDTH_SQUARE;
    }

    /**
     * The specs for the second measure pass of a view already measured as width x height.
     */
    public int[] measure(int measuredWidth, int measuredHeight) {
        return listener.measure(measuredWidth, measuredHeight);
    }

    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(Math.max(size, 0), View.MeasureSpec.EXACTLY);
    }
}
