package app.task.model;

/**
 * A unit of background work. The id groups tasks of one kind: a newer task replaces a pending
 * one with the same id.
 */
public class Task implements Runnable {

    private final int id;
    private final Runnable runnable;

    public Task(int id, Runnable runnable) {
        this.id = id;
        this.runnable = runnable;
    }

    public int getId() {
        return id;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
