/*
 * A focusable popup with a rounded, colour-filled background, dropped 8dp below an anchor view.
 * Before showing, showAt checks whether the anchor's top lies above the screen. If it does, it
 * scrolls the nearest ancestor that can scroll upward back to its origin.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import app.widget.BasePopup;

import media.adfree.music.mp3player.R;

import app.util.ColorUtil;
import app.util.DensityUtil;
import util.DrawableUtils;

public class EqualizerEnablePopup extends BasePopup<BaseActivity> {

    /**
     * Fill colour for the rounded background, which getBackground draws with a 4dp corner radius.
     */
    private final int color;

    public EqualizerEnablePopup(BaseActivity activity, int color) {
        super(activity, true);
        this.color = color;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackground() {
        return DrawableUtils.createRoundRect(DensityUtil.dpToPx(activity, 4f), color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isOverlapAnchor() {
        return false;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        // getLocationOnScreen writes x into index 0 and y into index 1. A negative y means the
        // anchor's top edge is above the screen's top.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (location[1] < 0) {
            // Anchor is above the screen: scroll the nearest scrollable parent back to the top
            View parent = anchor;
            // Climbs the parent chain and stops at the first View ancestor that reports
            // canScrollVertically(-1). The walk also ends when a parent is not a View, in which
            // case nothing is scrolled.
            while (true) {
                ViewParent v = parent.getParent();
                if (v instanceof View) {
                    parent = (View) v;
                    if (parent.canScrollVertically(-1)) {
                        parent.scrollTo(0, 0);
                        break;
                    }
                } else break;
            }
            // In right-to-left layouts the x offset is the negative anchor width. For example, a
            // 120px anchor shifts the popup 120px left, while the 8dp drop stays the same in both
            // directions.
            popupWindow.showAsDropDown(anchor, ColorUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtil.dpToPx(activity, 8f));
            return;
        }
        popupWindow.showAsDropDown(anchor, ColorUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtil.dpToPx(activity, 8f));
    }
}
