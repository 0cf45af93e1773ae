package theme;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import app.theme.NativeAdListener;
import app.theme.Theme;

/**
 * Fixed colorizers for single views, for ThemeManager.applyTheme(view, style, tag).
 */
public final class ThemeAttrs {

    private ThemeAttrs() {
    }

    /**
     * An input field on a themed dialog: text, hint and selection in the theme's colours, the
     * underline in the accent colour.
     */
    public static final NativeAdListener EDIT_TEXT = new NativeAdListener() {
        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            if (!(view instanceof EditText)) {
                return false;
            }
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            editText.setHighlightColor(theme.getHighlightColor());
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(theme.getColor()));
            return true;
        }
    };
}
