package app.rennovio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

import app.util.ColorUtil;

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
        if (ColorUtil.isRtl(context)) {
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

    // State sets for StateListDrawable.addState; STATE_NORMAL matches only views that are not
    // selected, so the order in which the two are added does not matter.
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_NORMAL = {-android.R.attr.state_selected};

    // normal, and selected while the view is selected
    public static ColorStateList createColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, {}}, new int[]{selected, normal});
    }

    // normal, and pressed while the view is pressed (a selected view keeps normal)
    public static ColorStateList createPressedColorStateList(int normal, int pressed) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    // normal, selected while selected, and pressed while pressed (pressed wins)
    public static ColorStateList createStateColorList(int normal, int selected, int pressed) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, STATE_SELECTED, {}},
                new int[]{pressed, selected, normal});
    }

    // drawableRes holds the normal and the selected image, in that order
    public static Drawable createStateListDrawable(Context context, int[] drawableRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, AppCompatResources.getDrawable(context, drawableRes[1]));
        drawable.addState(new int[]{}, AppCompatResources.getDrawable(context, drawableRes[0]));
        return drawable;
    }

    // normal, and selected while the view is selected or pressed
    public static Drawable createSelector(Drawable normal, Drawable selected) {
        return createSelector(normal, selected, null);
    }

    // As above, with a separate pressed drawable when one is given (null uses selected)
    public static Drawable createSelector(Drawable normal, Drawable selected, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed != null ? pressed : selected);
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
