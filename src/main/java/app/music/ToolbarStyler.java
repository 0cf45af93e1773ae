package app.music;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Gives the pages' own toolbars one look: the navigation and overflow icons take the colour of
 * the title text (textColorPrimary of the toolbar's theme).
 */
public final class ToolbarStyler {

    private ToolbarStyler() {
    }

    public static void apply(Toolbar toolbar) {
        TypedArray array = toolbar.getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = array.getColor(0, Color.WHITE);
        array.recycle();
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            toolbar.setNavigationIcon(tint(navigationIcon, color));
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            toolbar.setOverflowIcon(tint(overflowIcon, color));
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
