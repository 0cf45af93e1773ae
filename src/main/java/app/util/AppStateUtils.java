package app.util;

import android.os.SystemClock;

/**
 * App-wide click throttle, so a double tap does not run an action twice.
 */
public final class AppStateUtils {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    // Starts one interval back, so the first click always passes even right after boot.
    private static long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    private AppStateUtils() {
    }

    /**
     * True, and counted as a click, when the last allowed click was long enough ago.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
