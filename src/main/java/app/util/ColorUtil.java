package app.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Reads colors from resources, and the layout direction and orientation that color and layout
 * choices depend on.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** True when the current locale lays text out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPortrait(Context context) {
        return ScreenUtil.isPortrait(context);
    }
}
