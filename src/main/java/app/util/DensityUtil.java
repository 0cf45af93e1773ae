package app.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * Converts dp and sp sizes to pixels for the display, and measures text drawn with a Paint.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** Rounds to the nearest pixel, so 1.5dp at density 3 gives 5px (4.5 rounded up). */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Text sizes follow the user's font scale as well as the density. */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Height of one line of text, from the top of the ascent to the bottom of the descent. */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /** The baseline y that centres a line of text vertically on centerY. */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
