package theme;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.NativeAdListener;
import app.theme.Theme;

/**
 * Fixed styles for whole views, for ThemeManager.applyTheme(view, style, tag).
 */
public final class ThemeStyle {

    private ThemeStyle() {
    }

    /**
     * A 1px line between the rows of a vertical list, in the theme's surface colour. Applying it
     * again (after a theme change) replaces the previous line.
     */
    public static final NativeAdListener DIVIDER = new NativeAdListener() {
        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            if (!(view instanceof RecyclerView)) {
                return false;
            }
            RecyclerView recyclerView = (RecyclerView) view;
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof ThemeDivider) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
            GradientDrawable line = new GradientDrawable();
            line.setColor(theme.getBackgroundColor());
            line.setSize(0, 1);
            ThemeDivider divider = new ThemeDivider(recyclerView);
            divider.setDrawable(line);
            recyclerView.addItemDecoration(divider);
            return true;
        }
    };

    /**
     * Marks the divider this style added, so it can be told from the list's other decorations.
     */
    private static class ThemeDivider extends DividerItemDecoration {
        ThemeDivider(RecyclerView recyclerView) {
            super(recyclerView.getContext(), VERTICAL);
        }
    }
}
