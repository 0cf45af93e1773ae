package app.math;

/**
 * Linear mapping between a range and the fraction 0..1, and clamping.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** The value at fraction t of the way from min to max; for example t = 0.5 of -15..15 gives 0. */
    public static float interpolate(float min, float max, float t) {
        return min + (max - min) * t;
    }

    /** The inverse of interpolate: where value lies between min and max, as a fraction. */
    public static float normalize(float min, float max, float value) {
        return (value - min) / (max - min);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
