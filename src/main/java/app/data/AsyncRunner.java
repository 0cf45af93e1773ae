package app.data;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs data jobs (database reads and writes) off the main thread, one after another on a single
 * worker, so writes are applied in the order they were submitted.
 */
public final class AsyncRunner {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncRunner");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncRunner() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
