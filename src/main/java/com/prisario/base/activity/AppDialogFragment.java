package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.theme.NativeAdListener;
import app.theme.Theme;
import app.util.DensityUtil;
import app.util.ScreenUtil;
import skin.RoundedDrawable;
import theme.ThemeManager;

/**
 * Root of the app's dialog fragments: a dialog without a title whose window background, dim,
 * gravity, width and full-screen height come from the hooks below. They are applied when the
 * dialog starts and again on every configuration change. Bottom sheets lay out their own window
 * and only take the dim from here. The background and the tagged views are coloured with the
 * theme (the dialog's applyTheme hook gets each tagged view first), again on onThemeChanged.
 */
public abstract class AppDialogFragment extends AppCompatDialogFragment implements NativeAdListener {

    /**
     * The host activity as a Context, set in onAttach.
     */
    protected Context c;
    /**
     * The theme the dialog is coloured with, from onCreate on.
     */
    protected Theme currentTheme;
    /**
     * Whether the dialog is drawn dark, that is its theme is not a light one. Known before the
     * view is created; updateSquare is called whenever it changes.
     */
    protected boolean dark;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        setCurrentTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, currentTheme, this);
    }

    /**
     * Colours the dialog again with the theme: its window background and, once the view exists,
     * its tagged views.
     */
    public void onThemeChanged(Theme theme) {
        setCurrentTheme(theme);
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), theme, this);
        }
        updateWindow(getResources().getConfiguration());
    }

    private void setCurrentTheme(Theme theme) {
        currentTheme = theme;
        if (dark != !theme.isLight()) {
            dark = !theme.isLight();
            updateSquare(dark);
        }
    }

    /**
     * The dialog turned dark or light; dark is already updated. The view may not exist yet.
     */
    protected void updateSquare(boolean dark) {
    }

    /**
     * Offered each of the dialog's views that has an android:tag, before the default colouring.
     * A dialog returns true for the tags it styles itself and hands the others to super.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWindow(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindow(newConfig);
    }

    private void updateWindow(Configuration config) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        if (dialog instanceof BottomSheetDialog) {
            return;
        }
        window.setBackgroundDrawable(getBackgroundDrawable());
        window.setGravity(getDialogGravity());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setLayout(getDialogWidth(config), getDialogHeight(config));
    }

    /**
     * The window's background: by default the theme's dialog surface as a card with 8dp corners.
     */
    protected Drawable getBackgroundDrawable() {
        RoundedDrawable drawable = new RoundedDrawable(currentTheme.getDialogDrawable());
        drawable.setRadius(DensityUtil.dpToPx(c, 8f));
        return drawable;
    }

    /**
     * How much the screen behind the dialog is darkened, 0 to 1.
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getDialogGravity() {
        return Gravity.CENTER;
    }

    /**
     * The window width in px for a configuration: 90% of the screen's short side, at most 400dp.
     */
    protected int getDialogWidth(Configuration configuration) {
        return Math.min((int) (ScreenUtil.getLandscapeHeight(c) * 0.9f), DensityUtil.dpToPx(c, 400f));
    }

    /**
     * The window height in px for a configuration: the screen's when full screen, else the content's.
     */
    protected int getDialogHeight(Configuration configuration) {
        return isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Whether the window is as tall as the screen and hides the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }
}
