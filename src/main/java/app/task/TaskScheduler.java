package app.task;

import java.util.HashMap;
import java.util.Map;

import app.util.MainThreadExecutor;

/**
 * Runs keyed tasks on the main thread after a delay. Scheduling again under a key replaces the
 * task still pending under it, so it also serves as a debounce.
 */
public final class TaskScheduler {

    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private TaskScheduler() {
    }

    public static void schedule(final String key, final Runnable runnable, long delayMillis) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    // Replaced or cancelled from another thread after it was dequeued.
                    if (PENDING.get(key) != this) return;
                    PENDING.remove(key);
                }
                runnable.run();
            }
        };
        synchronized (PENDING) {
            Runnable old = PENDING.put(key, task);
            if (old != null) MainThreadExecutor.getInstance().remove(old);
            MainThreadExecutor.getInstance().postDelayed(task, delayMillis);
        }
    }

    public static void cancel(String key) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(key);
            if (old != null) MainThreadExecutor.getInstance().remove(old);
        }
    }
}
