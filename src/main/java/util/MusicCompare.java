package util;

import java.util.Objects;

/**
 * Small null-safe comparisons and conversions.
 */
public final class MusicCompare {

    private MusicCompare() {
    }

    /**
     * Null-safe equals: two nulls are the same, a null and a non-null are not.
     */
    public static boolean isSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Parses a decimal int, or returns defaultValue when the text is null or not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The length of the text, 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }
}
