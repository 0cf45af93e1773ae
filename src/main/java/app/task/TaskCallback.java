package app.task;

import java.util.List;

import app.task.model.Task;

/**
 * Callbacks of a batch of tasks (for example file deletes or renames).
 */
public final class TaskCallback {

    private TaskCallback() {
    }

    /**
     * Told once when a batch has ended: the items that failed and how many succeeded.
     */
    public abstract static class ResultListener {

        public abstract void onResult(List<TaskItem<? extends Task>> failedTaskItems, int succeedCount);
    }
}
