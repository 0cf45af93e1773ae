package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup for screens meant to be watched while busy with something else, such as drive mode.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /** Keeps the screen on and hides the status bar; call before the content view is set. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
