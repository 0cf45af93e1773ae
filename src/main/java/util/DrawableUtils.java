package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables and builds the rounded shapes, ripples, pressed-state backgrounds and progress
 * drawables that the themed views use. Radii and stroke widths are in pixels.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** Loads a drawable resource, vector drawables included; null if it cannot be loaded. */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /** A filled rectangle with rounded corners. */
    public static Drawable createRoundRect(int radius, int color) {
        return roundRect(radius, color);
    }

    /** A rounded rectangle filled with fillColor and outlined with a 1dp strokeColor border. */
    public static Drawable createOutlinedDrawable(int fillColor, int strokeColor, int radius) {
        GradientDrawable drawable = roundRect(radius, fillColor);
        int oneDp = Math.round(Resources.getSystem().getDisplayMetrics().density);
        drawable.setStroke(oneDp, strokeColor);
        return drawable;
    }

    /** A rounded rectangle filled with fillColor and outlined with a strokeWidth border. */
    public static Drawable createStrokeDrawable(int radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = roundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** The same shape as createStrokeDrawable, with the fill color given before the stroke color. */
    public static Drawable createRoundRectStroke(int radius, int strokeWidth, int fillColor, int strokeColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor);
    }

    /** A background of normalColor, with pressedColor laid over it while the view is pressed. */
    public static Drawable createSelector(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor, 0);
    }

    /** Like createSelector(int, int), with rounded corners. */
    public static Drawable createSelector(int normalColor, int pressedColor, int radius) {
        Drawable pressed = new LayerDrawable(new Drawable[]{roundRect(radius, normalColor), roundRect(radius, pressedColor)});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, roundRect(radius, normalColor));
        return drawable;
    }

    /** A rectangle of color (0 for none) that shows a rippleColor ripple on touch. */
    public static Drawable createRippleDrawable(int color, int rippleColor) {
        return createRoundRippleDrawable(color, rippleColor, 0);
    }

    /** A rounded rectangle of color (0 for none) with a rippleColor ripple kept inside the corners. */
    public static Drawable createRoundRippleDrawable(int color, int rippleColor, int radius) {
        Drawable content = color == 0 ? null : roundRect(radius, color);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, roundRect(radius, Color.WHITE));
    }

    /** A transparent rounded rectangle with a strokeColor border and a rippleColor ripple inside. */
    public static Drawable createStrokeRippleDrawable(int radius, int strokeWidth, int strokeColor, int rippleColor) {
        Drawable content = createStrokeDrawable(radius, strokeWidth, strokeColor, Color.TRANSPARENT);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, roundRect(radius, Color.WHITE));
    }

    /**
     * A progress drawable for a ProgressBar or SeekBar: a rounded track of backgroundColor and,
     * over it, a rounded bar of progressColor clipped to the current progress.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        Drawable progress = new ClipDrawable(roundRect(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{roundRect(radius, backgroundColor), progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static GradientDrawable roundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
