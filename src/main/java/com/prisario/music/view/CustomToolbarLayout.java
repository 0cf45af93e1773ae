package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.music.ToolbarStyler;
import app.util.ScreenUtil;

/**
 * A screen's title bar in one view: a spacer as tall as the status bar over a Toolbar.
 * setup makes the Toolbar the activity's action bar (so its options menu shows there), with the
 * title and a back arrow that leaves the screen.
 */
public class CustomToolbarLayout extends LinearLayout {
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(new View(context), LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(context));
        toolbar = new Toolbar(context);
        addView(toolbar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setup(final Activity activity, int titleRes) {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        // After setSupportActionBar, which puts the activity's own title on the toolbar.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setTitle(titleRes);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        ToolbarStyler.apply(toolbar);
    }
}
