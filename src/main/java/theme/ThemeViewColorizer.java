package theme;

import android.content.res.ColorStateList;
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
 * Styles a view according to the tag in obj. It returns true for every tag, including unknown
 * ones.
 */
public class ThemeViewColorizer implements NativeAdListener {

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        Drawable createRipple;

        // The background branches leave createRipple set and fall through to the common
        // setBackground step.
        if ("activityBackgroundColor".equals(obj)) {
            createRipple = theme.getBackgroundDrawable();
        } else if ("titleBackgroundColor".equals(obj)) {
            createRipple = theme.getTitleBackground();
        } else if ("themeColor".equals(obj)) {
            // Custom view types are tested before ImageView and TextView, so if they extend those
            // they get their own handling.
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
        } else if ("itemBackground".equals(obj)) {
            // A transparent base with the text color used for the ripple.
            createRipple = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
        } else if ("selectBox".equals(obj)) {
            if (view instanceof ImageView) ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(theme.getSecondaryTextColor(), theme.getColor(), SkinColorUtils.getSelectBoxColor(theme.isTransparent())));
            return true;
        } else if ("lyricView".equals(obj)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(theme.getColor());
                ((LyricView) view).setNormalTextColor(-1711276033);
            }
            return true;
        } else if ("tabLayout".equals(obj)) {
            if (view instanceof TabLayout) {
                ((TabLayout) view).setTabTextColors(-1, theme.getColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getColor());
            }
            return true;
        } else if ("seekBar".equals(obj)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(-2130706433, theme.getColor(), 4));
                ((SeekBar) view).setThumbColor(theme.getColor());
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(452984831, theme.getColor(), 4));
            }
            return true;
        } else if ("itemTextColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
                // Only icons with a click listener get a ripple, set through the common background
                // step.
                if (!view.hasOnClickListeners()) return true;
                createRipple = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
            } else {
                // Views that are neither text nor image get the color as their background.
                view.setBackgroundColor(theme.getTextColor());
                return true;
            }
        } else if ("itemTextExtraColor".equals(obj)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            else if (view instanceof ImageView)
                ((ImageView) view).setColorFilter(theme.getSecondaryTextColor());
            else
                view.setBackgroundColor(theme.getSecondaryTextColor());
            return true;
        } else if ("loadingProgressBar".equals(obj)) {
            if (view instanceof ProgressBar) {
                Drawable indeterminateDrawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (indeterminateDrawable != null)
                    TintHelper.setTintList(indeterminateDrawable, ColorStateList.valueOf(theme.isTransparent() ? 0xff000000 : 0xFFFFFFFF));
            }
            return true;
        } else {
            // Unknown tags leave the view untouched.
            return true;
        }
        ViewUtils.setBackground(view, createRipple);
        return true;
    }

    /**
     * Uses SkinManager's current theme, not a theme passed in.
     */
    public static void applyEditTextTheme(EditText editText) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        EditTextUtils.applyTheme(editText, theme.getTextColor(), theme.getColor());
    }

}
