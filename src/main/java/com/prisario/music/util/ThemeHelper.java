package com.prisario.music.util;

import android.app.Activity;
import android.view.View;

import app.theme.Theme;
import app.util.ScreenUtil;
import theme.ThemeManager;
import util.StatusBarUtil;

/**
 * Themes screens that set their own content view instead of going through BaseActivity's layout
 * hooks.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * Puts the theme's background behind the window and colours the tagged views of the content.
     */
    public static void applyTheme(Activity activity) {
        ThemeManager manager = ThemeManager.getInstance();
        activity.getWindow().setBackgroundDrawable(manager.getCurrentTheme().getBackgroundDrawable());
        manager.applyTheme(activity.findViewById(android.R.id.content));
    }

    /**
     * The window already draws under the transparent status bar; this starts the content below
     * it (the layout needs no status_bar_space) and picks dark icons on light themes.
     */
    public static void applyStatusBar(Activity activity) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        View content = activity.findViewById(android.R.id.content);
        content.setPadding(content.getPaddingLeft(), ScreenUtil.getStatusBarHeight(activity), content.getPaddingRight(), content.getPaddingBottom());
        StatusBarUtil.setLightStatusBar(activity, theme.isLight());
    }
}
