package app.theme;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colours derived from a theme for the multi-select boxes.
 */
public final class SkinColorUtils {

    private SkinColorUtils() {
    }

    /**
     * The pressed colour of a select box: 30% black on transparent (light) themes, 30% white on
     * the others.
     */
    public static int getSelectBoxColor(boolean transparent) {
        return transparent ? 0x4D000000 : 0x4DFFFFFF;
    }

    /**
     * The colour at 60% of its opacity, for an unselected box drawn in the text colour.
     */
    public static int adjustColor(int color) {
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * 60 / 100);
    }
}
