package app.widget;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import app.util.DensityUtil;

/**
 * A PopupWindow over an activity, showing the layout getLayoutId. The window is made by init,
 * which the constructor runs when asked to; subclasses that need their own fields first pass false
 * and call init themselves. The background is read on each show, never while constructing.
 */
public abstract class BasePopup<T extends FragmentActivity> {

    protected final T activity;
    protected PopupWindow popupWindow;
    /**
     * The view the popup was last shown at; kept after dismiss so a submenu can open there.
     */
    protected View anchor;

    protected BasePopup(T activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            init();
        }
    }

    /**
     * Inflates the content and makes the window.
     */
    public void init() {
        View content = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(getAnimationStyle());
        popupWindow.setFocusable(isFocusable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOverlapAnchor(isOverlapAnchor());
        popupWindow.setElevation(DensityUtil.dpToPx(activity, 8f));
    }

    public void show(View anchor) {
        this.anchor = anchor;
        popupWindow.setBackgroundDrawable(getBackground());
        showAt(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected abstract int getLayoutId();

    /**
     * The window animation style; -1 (the default) is the platform's popup animation.
     */
    protected int getAnimationStyle() {
        return -1;
    }

    /**
     * By default a rectangle with 4dp corners in the floating surface colour of the activity's
     * style, which the rows' text colour is made for.
     */
    protected Drawable getBackground() {
        TypedArray surface = activity.obtainStyledAttributes(new int[]{android.R.attr.colorBackgroundFloating});
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(surface.getColor(0, Color.WHITE));
        surface.recycle();
        drawable.setCornerRadius(DensityUtil.dpToPx(activity, 4f));
        return drawable;
    }

    /**
     * Whether a drop-down covers its anchor.
     */
    protected boolean isOverlapAnchor() {
        return true;
    }

    protected boolean isFocusable() {
        return true;
    }

    /**
     * Puts the window on screen; by default as a drop-down at the anchor.
     */
    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
