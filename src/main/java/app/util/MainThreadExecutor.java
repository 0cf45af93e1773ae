package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main (UI) thread, usually the result of a background job.
 */
public final class MainThreadExecutor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops every pending post of this very runnable (matched by identity).
     */
    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
