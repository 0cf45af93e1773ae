package task;

import java.util.HashMap;
import java.util.Map;

import app.task.model.Task;
import app.thread.ThreadPool;

/**
 * Runs tasks on the shared thread pool. A task still waiting to start is dropped when a newer
 * task with the same id arrives, so only the latest request of a kind runs.
 */
public class TaskExecutor {

    private final Map<Integer, Task> pending = new HashMap<>();

    public void execute(final Task task) {
        synchronized (pending) {
            pending.put(task.getId(), task);
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(task.getId()) != task) return;
                    pending.remove(task.getId());
                }
                task.run();
            }
        });
    }
}
