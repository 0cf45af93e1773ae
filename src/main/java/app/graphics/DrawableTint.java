package app.graphics;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints single drawables the way DrawableCompat does on every API level.
 */
public final class DrawableTint {

    private DrawableTint() {
    }

    /**
     * A drawable that accepts a tint; mutate it before tinting when the original is shared.
     */
    public static Drawable wrap(Drawable drawable) {
        return DrawableCompat.wrap(drawable);
    }

    public static void setTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }
}
