package app.skin;

import android.widget.ImageView;

import theme.ThemeManager;

/**
 * Paints the current theme's background (its colour gradient or skin picture) into image views.
 */
public final class SkinRenderer {

    private SkinRenderer() {
    }

    public static void applySkin(ImageView imageView) {
        imageView.setImageDrawable(ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
    }
}
