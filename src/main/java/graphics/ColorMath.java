package graphics;

/**
 * Arithmetic on ARGB color ints.
 */
public final class ColorMath {

    private ColorMath() {
    }

    /** The color with its alpha replaced by alpha (0..255); for example 0x80 on white gives 0x80FFFFFF. */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
