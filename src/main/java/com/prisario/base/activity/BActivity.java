package com.prisario.base.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. onCreate runs the before-content hook, sets up the status bar, then sets
 * the getLayoutId layout and hands it to initView. A screen whose getLayoutId is 0 has no content
 * here and sets its own after super.onCreate.
 */
public abstract class BActivity extends AppCompatActivity {

    /**
     * Whether the screen is in landscape; set before getLayoutId is read.
     */
    protected boolean isLandscape;
    /**
     * The window's content frame that holds the layout; null until the layout is set.
     */
    protected View rootView;
    /**
     * The inflated getLayoutId layout; null until it is set.
     */
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (onPreCreate(savedInstanceState)) {
            setupStatusBar();
            initContent(savedInstanceState);
        }
    }

    /**
     * Runs before the content exists, for the fields and window settings the layout needs.
     * Returns whether the screen goes on to build its content.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return true;
    }

    /**
     * The screen's layout, or 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Sets the getLayoutId layout and hands it to initView.
     */
    protected void initContent(Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            rootView = findViewById(android.R.id.content);
            contentView = ((ViewGroup) rootView).getChildAt(0);
            initView(contentView, savedInstanceState);
        }
    }

    /**
     * Called once the layout is set, with its root and the saved state (null on a fresh start).
     */
    protected void initView(View contentView, Bundle savedInstanceState) {
    }

    /**
     * A full-screen screen lays its content out under a transparent status bar (its layout keeps
     * a status_bar_space view for it); otherwise the content starts below the bar.
     */
    protected boolean isFullScreen() {
        return true;
    }

    protected void setupStatusBar() {
        if (isFullScreen()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Hands an event from one of the screen's dialogs to the screen itself. A plain screen has
     * nothing that listens.
     */
    public void dispatchData(Object data) {
    }
}
