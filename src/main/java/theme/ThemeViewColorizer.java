/*
 * Colours one view from the theme according to its string tag and its view type. For background
 * tags it keeps a drawable and sets it once at the end. Other tags style the view directly and
 * return at once. ThemeManager uses it as the default colorizer while walking view trees.
 * applyEditTextTheme is a separate helper for edit fields that reads the current theme itself.
 */
package theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;

import app.theme.NativeAdListener;
import app.theme.SkinColorUtils;
import theme.ThemeManager;
import app.theme.Theme;

import app.graphics.TintHelper;

import app.rennovio.ColorUtils;
import util.DrawableUtils;
import app.util.EditTextUtils;
import util.ViewUtils;

/**
 * Styles a view according to its tag. It returns true for every tag, including unknown
 * ones.
 */
public class ThemeViewColorizer implements NativeAdListener {

    /**
     * A known tag on a view type it does not handle leaves the view unchanged and still reports
     * true. In ThemeManager.applyTheme, that means no other colorizer is tried after this one.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        Drawable background;

        // The background branches leave background set and fall through to the common
        // setBackground step.
        if ("activityBackgroundColor".equals(tag)) {
            background = theme.getBackgroundDrawable();
        } else if ("titleBackgroundColor".equals(tag)) {
            background = theme.getTitleBackground();
        } else if ("themeColor".equals(tag)) {
            // The custom views are tested before the general ImageView and TextView, and only the
            // first matching branch is applied.
            if (view instanceof CustomFloatingActionButton)
                ((CustomFloatingActionButton) view).setNormalColor(theme.getColor());
            else if (view instanceof PlayStateView)
                ((PlayStateView) view).setColor(theme.getColor());
            else if (view instanceof ImageView)
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getColor(), 1));
            else if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.getColor());
            else if (view instanceof RecyclerIndexBar)
                ((RecyclerIndexBar) view).setColors(theme.getColor(), 1308622847);
            return true;
        } else if ("itemBackground".equals(tag)) {
            // A transparent base with the pressed color used for the ripple.
            background = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
        } else if ("selectBox".equals(tag)) {
            // A non-ImageView carrying this tag is left untouched.
            if (view instanceof ImageView) ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(theme.getSecondaryTextColor(), theme.getColor(), SkinColorUtils.getSelectBoxColor(theme.isTransparent())));
            return true;
        } else if ("lyricView".equals(tag)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(theme.getColor());
                ((LyricView) view).setNormalTextColor(-1711276033);
            }
            return true;
        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                ((TabLayout) view).setTabTextColors(Color.WHITE, theme.getColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getColor());
            }
            return true;
        } else if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(-2130706433, theme.getColor(), 4));
                ((SeekBar) view).setThumbColor(theme.getColor());
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(452984831, theme.getColor(), 4));
            }
            return true;
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                // Text views only take the text colour, with no background.
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
                // A tinted icon with no click listener stops here. A clickable one continues to
                // the shared step and gets the same ripple as itemBackground.
                if (!view.hasOnClickListeners()) return true;
                background = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
            } else {
                // Any other view with this tag is filled with the text colour.
                view.setBackgroundColor(theme.getTextColor());
                return true;
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            else if (view instanceof ImageView)
                ((ImageView) view).setColorFilter(theme.getSecondaryTextColor());
            else
                view.setBackgroundColor(theme.getSecondaryTextColor());
            return true;
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                Drawable indeterminateDrawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (indeterminateDrawable != null)
                    TintHelper.setTintList(indeterminateDrawable, ColorStateList.valueOf(theme.isTransparent() ? Color.BLACK : Color.WHITE));
            }
            return true;
        } else {
            // Unknown tags change nothing.
            return true;
        }
        // Reached only from activityBackgroundColor, titleBackgroundColor, itemBackground and a
        // clickable ImageView tagged itemTextColor.
        ViewUtils.setBackground(view, background);
        return true;
    }

    /**
     * Uses ThemeManager's current theme, not a theme passed in.
     */
    public static void applyEditTextTheme(EditText editText) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Passes the theme's text colour and its accent colour.
        EditTextUtils.applyTheme(editText, theme.getTextColor(), theme.getColor());
    }

}
