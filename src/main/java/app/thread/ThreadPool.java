package app.thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool of worker threads for background jobs, and the main-thread check that callers
 * use before touching UI or player state.
 */
public final class ThreadPool {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), runnable -> {
                Thread thread = new Thread(runnable, "ThreadPool-" + THREAD_COUNT.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    private ThreadPool() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
