// Stand-in for the outside cross-promotion library com.prisario.appwall (not available from any registry), written from
// its one caller in this project. There is no promotion service here, so the layout animates nothing and stays empty.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer's animated "more apps" badge.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the badge's animation; without a promotion there is none running.
     */
    public void stopAnimation() {
    }
}
