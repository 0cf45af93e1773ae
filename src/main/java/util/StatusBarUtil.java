package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import app.util.ScreenUtil;

/**
 * Helpers for screens that draw under the status bar.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Makes a spacer view (the layouts' status_bar_space) exactly as tall as the status bar, so the
     * content below it starts under the bar.
     */
    public static void applyStatusBarHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ScreenUtil.getStatusBarHeight(view.getContext());
        view.setLayoutParams(params);
    }

    /**
     * Dark status bar icons for a light background (true), light icons otherwise. Only Android 6
     * and later can switch the icon color.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
