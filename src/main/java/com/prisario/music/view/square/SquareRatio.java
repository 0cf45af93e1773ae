package com.prisario.music.view.square;

/**
 * A square whose side is one measured side (width or height) times a ratio. It may also carry an
 * overlay colour, drawn over the content by {@link SquareImageView}.
 */
public class SquareRatio implements SquareMeasurer.MeasureListener {
    public static final int BASE_WIDTH = 0;
    public static final int BASE_HEIGHT = 1;

    private final int base;
    private final float ratio;
    private final int overlayColor;

    private SquareRatio(int base, float ratio, int overlayColor) {
        this.base = base;
        this.ratio = ratio;
        this.overlayColor = overlayColor;
    }

    /**
     * @param base  {@link #BASE_WIDTH} or {@link #BASE_HEIGHT}: the measured side the square starts from
     * @param ratio the side of the square as a part of that side, e.g. 0.5 for half of it
     */
    public static SquareRatio create(int base, float ratio) {
        return new SquareRatio(base, ratio, 0);
    }

    static SquareRatio create(int base, float ratio, int overlayColor) {
        return new SquareRatio(base, ratio, overlayColor);
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    @Override
    public int[] measure(int measuredWidth, int measuredHeight) {
        int side = Math.round((base == BASE_HEIGHT ? measuredHeight : measuredWidth) * ratio);
        int spec = SquareMeasurer.exactly(side);
        return new int[]{spec, spec};
    }
}
