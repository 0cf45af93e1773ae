package app.task;

import app.task.model.Task;

/**
 * One task of a batch, as reported back to a {@link TaskCallback.ResultListener}.
 */
public class TaskItem<T extends Task> {

    private final T task;

    public TaskItem(T task) {
        this.task = task;
    }

    public T getTask() {
        return task;
    }
}
