/*
 * A toolbar whose height is forced to the theme's action bar size, plus the status bar height on
 * API 19 and up. On those versions it also sets the top padding to the status bar height, so its
 * content sits below the status bar while the background reaches up behind it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.R;

import app.util.ScreenUtil;

public class SpecialToolbarForCollapsing extends Toolbar {

    public SpecialToolbarForCollapsing(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private int getActionBarSize() {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Resolves the actionBarSize attribute and converts it to pixels with the display metrics,
        // e.g. 56dp at density 3 gives 168.
        return (int) tv.getDimension(getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getActionBarSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Extend the toolbar below the status bar
            int statusBarSize = ScreenUtil.getStatusBarHeight(getContext());
            // Set on every measure pass; left, right and bottom padding keep their current values.
            setPadding(getPaddingLeft(), statusBarSize, getPaddingRight(), getPaddingBottom());
            size += statusBarSize;
        }
        // Width follows the parent's spec; height is EXACTLY the sum, e.g. 168px plus a 72px
        // status bar gives 240px whatever the parent offered.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
    }
}
