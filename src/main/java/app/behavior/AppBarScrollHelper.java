package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import media.adfree.music.mp3player.R;

/**
 * Turns the collapsing of a page's app bar on and off, e.g. off while its list is empty, so the
 * bar cannot scroll away over an empty view.
 */
public final class AppBarScrollHelper {

    private AppBarScrollHelper() {
    }

    /**
     * Disabling expands the bar and clears its children's scroll flags; enabling gives them back
     * the flags they had in the layout.
     */
    public static void setScrollEnabled(CoordinatorLayout layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                setScrollEnabled((AppBarLayout) child, enabled);
            }
        }
    }

    private static void setScrollEnabled(AppBarLayout appBar, boolean enabled) {
        if (!enabled) {
            appBar.setExpanded(true, false);
        }
        for (int i = 0; i < appBar.getChildCount(); i++) {
            View child = appBar.getChildAt(i);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) child.getLayoutParams();
            Object layoutFlags = child.getTag(R.id.app_bar_scroll_flags);
            if (layoutFlags == null) {
                layoutFlags = params.getScrollFlags();
                child.setTag(R.id.app_bar_scroll_flags, layoutFlags);
            }
            params.setScrollFlags(enabled ? (Integer) layoutFlags : 0);
            child.setLayoutParams(params);
        }
    }
}
