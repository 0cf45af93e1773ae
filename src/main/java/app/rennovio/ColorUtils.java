package app.rennovio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.ColorUtil;

public class ColorUtils {

    // Picks the color at the given ratio (0..1) along the evenly spaced color stops
    public static int interpolateColor(int[] colors, float ratio) {
        // With 3 stops, step is 0.5, so ratio 0.75 gives index 1 and localRatio 0.5, halfway
        // between colors[1] and colors[2].
        float step = 1f / (colors.length - 1);
        int index = (int) (ratio / step);
        if (index < 0) {
            return colors[0];
        }
        // A ratio of 1 or more returns the last stop; 1.0 with 3 stops gives index 2.
        if (index >= colors.length - 1) {
            return colors[colors.length - 1];
        }
        float localRatio = (ratio - index * step) / step;
        int startColor = colors[index];
        int endColor = colors[index + 1];
        // The result is always opaque, because alpha in the stops is dropped.
        return Color.rgb(
                lerpChannel(Color.red(startColor), Color.red(endColor), localRatio),
                lerpChannel(Color.green(startColor), Color.green(endColor), localRatio),
                lerpChannel(Color.blue(startColor), Color.blue(endColor), localRatio)
        );
    }

    private static int lerpChannel(int start, int end, float ratio) {
        // The cast truncates toward zero, so a blend can fall one short of an exact halfway value.
        return (int) (start + (end - start) * ratio);
    }

    public static Drawable createGradientDrawable(Context context, int[] colors) {
        // Under RTL the colors are reversed, so the first color sits at the right, the start side.
        if (ColorUtil.isLayoutRtl(context)) {
            int[] newColors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                newColors[i] = colors[colors.length - 1 - i];
            }
            colors = newColors;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(colors);
        // GradientDrawable takes the corner radius in pixels.
        drawable.setCornerRadius(16.0f);
        return drawable;
    }
}
