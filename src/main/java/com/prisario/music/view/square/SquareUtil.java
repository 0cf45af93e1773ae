package com.prisario.music.view.square;

/**
 * Factories for the square sizes used with the square views.
 */
public final class SquareUtil {

    private SquareUtil() {
    }

    /**
     * A square as wide as the given part of the view's width, with colour drawn over its content
     * (transparent: nothing is drawn).
     */
    public static SquareRatio createShadow(int color, float ratio) {
        return SquareRatio.create(SquareRatio.BASE_WIDTH, ratio, color);
    }
}
