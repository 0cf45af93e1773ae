package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.DensityUtil;
import app.util.ScreenUtil;

/**
 * Root of the app's dialog fragments: a dialog without a title whose window background, dim,
 * gravity, width and full-screen height come from the hooks below. They are applied when the
 * dialog starts and again on every configuration change. Bottom sheets lay out their own window
 * and only take the dim from here.
 */
public abstract class AppDialogFragment extends AppCompatDialogFragment {

    /**
     * The host activity as a Context, set in onAttach.
     */
    protected Context c;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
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
        window.setLayout(getDialogWidth(config), isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The window's background: by default a white card with 8dp corners.
     */
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DensityUtil.dpToPx(c, 8f));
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
     * Whether the window is as tall as the screen and hides the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }
}
