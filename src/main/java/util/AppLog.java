package util;

import android.util.Log;

/**
 * App-wide logging switch and error logging.
 */
public final class AppLog {

    /**
     * Verbose debug logs are written only while this is true; callers test it before logging.
     */
    public static boolean debug = false;

    private AppLog() {
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
