/*
 * An empty-list placeholder that inflates one layout and places it in one of two ways depending on
 * the screen. On a phone in landscape the content goes inside a ScrollView so it can still be
 * reached when it is taller than the short screen. Otherwise it is added at full width and
 * centered vertically.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import media.adfree.music.mp3player.R;

import app.util.ScreenUtil;

public class RecyclerEmptyView extends FrameLayout {

    public RecyclerEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so layout params come only from the two helpers below.
        View root = inflate(context, R.layout.layout_list_empty, null);
        if (ScreenUtil.isLandscape(context) && !ScreenUtil.isTablet(context)) {
            addScrollableView(root);
        } else {
            addCenteredView(root);
        }
    }

    private void addCenteredView(View child) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(child, layoutParams);
    }

    private void addScrollableView(View child) {
        ScrollView scrollableWrapper = new ScrollView(getContext());
        // Same full-width, wrap-content params as the centered case, but with no gravity, since
        // the ScrollView takes up the whole frame.
        scrollableWrapper.addView(child, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollableWrapper);
    }

}
