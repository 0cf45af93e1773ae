package sync;

import java.util.ArrayList;
import java.util.List;

import app.data.AsyncRunner;
import app.util.MainThreadExecutor;
import util.AppLog;

/**
 * Reads the export file and imports its items on the data thread, reporting the result, the
 * progress and the end to its listener on the main thread.
 */
public class SyncTask {
    private DataSync.Listener listener;
    private volatile boolean cancelled;

    public void setListener(DataSync.Listener listener) {
        this.listener = listener;
    }

    public void start() {
        cancelled = false;
        AsyncRunner.execute(() -> {
            SyncResult result;
            try {
                result = DataSync.read();
            } catch (Exception e) {
                AppLog.error("SyncTask", e);
                result = new SyncResult(new ArrayList<>());
            }
            final SyncResult read = result;
            post(() -> listener.onSyncResult(read));
            List<SyncResult.Item> items = read.getItems();
            for (int i = 0; i < items.size() && !cancelled; i++) {
                items.get(i).apply();
                final float progress = (i + 1f) / items.size();
                post(() -> listener.onSyncProgress(progress));
            }
            if (!items.isEmpty()) {
                post(() -> listener.onSyncCompleted(items));
            }
        });
    }

    /**
     * Stops before the next item; no more listener calls arrive.
     */
    public void cancel() {
        cancelled = true;
    }

    private void post(Runnable call) {
        MainThreadExecutor.getInstance().post(() -> {
            if (!cancelled) call.run();
        });
    }
}
