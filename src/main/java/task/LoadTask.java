package task;

import app.thread.ThreadPool;
import app.util.MainThreadExecutor;

/**
 * Runs a screen's background load. Starting a new load cancels the previous one, and
 * {@link #cancel()} cancels the current one; a callback checks {@link Callback#isCancelled()}
 * to drop a stale result.
 */
public class LoadTask {

    private Callback current;

    public void execute(final Callback callback) {
        cancel();
        current = callback;
        Runnable work = new Runnable() {
            @Override
            public void run() {
                if (!callback.isCancelled()) {
                    callback.doWork();
                }
            }
        };
        if (callback.delayMillis > 0) {
            MainThreadExecutor.getInstance().postDelayed(() -> ThreadPool.getExecutor().execute(work), callback.delayMillis);
        } else {
            ThreadPool.getExecutor().execute(work);
        }
    }

    public void cancel() {
        if (current != null) {
            current.cancelled = true;
            current = null;
        }
    }

    /**
     * One load. {@link #doWork()} runs on a worker thread, after the given delay in milliseconds.
     */
    public abstract static class Callback {

        final int delayMillis;
        volatile boolean cancelled;

        public Callback(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        public abstract void doWork();

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
