package operation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.data.AsyncRunner;
import app.util.MainThreadExecutor;
import callback.OperationCallback;
import data.OperationData;
import util.AppHolder;

/**
 * Runs the tasks of a file operation one after another on the data thread, telling the callback
 * about each, then hands the results to the listener on the main thread.
 */
public final class OperationManager {

    /**
     * Hears once, on the main thread, when all tasks have run.
     */
    public interface Listener {
        void onResult(List<OperationTask<? extends OperationData>> results, int succeedTaskCount);
    }

    private OperationManager() {
    }

    public static void execute(List<OperationTask<? extends OperationData>> tasks, OperationCallback callback,
                               Listener listener) {
        Context context = AppHolder.getInstance().getContext();
        List<OperationTask<? extends OperationData>> results = new ArrayList<>(tasks);
        AsyncRunner.execute(() -> {
            int succeedTaskCount = 0;
            for (OperationTask<? extends OperationData> task : results) {
                boolean succeed = task.run(context);
                if (succeed) {
                    succeedTaskCount++;
                }
                callback.doOperationOnEnd(context, task, succeed);
            }
            int count = succeedTaskCount;
            MainThreadExecutor.getInstance().post(() -> listener.onResult(results, count));
        });
    }
}
