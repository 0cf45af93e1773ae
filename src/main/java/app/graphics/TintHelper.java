package app.graphics;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables with a colour state list.
 */
public final class TintHelper {

    private TintHelper() {
    }

    /**
     * Tints the drawable. It is mutated first, so drawables loaded from the same resource
     * elsewhere keep their own colours.
     */
    public static void setTintList(Drawable drawable, ColorStateList tint) {
        DrawableCompat.setTintList(drawable.mutate(), tint);
    }
}
