package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout that holds a (scaled-down) preview of other screens. With
 * setInterceptTouchEvent(true) it takes every touch itself, so the previewed views cannot be used.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallowed, so the touch does not reach the views behind the preview either.
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
