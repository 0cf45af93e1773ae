package com.prisario.file.operation.task;

import android.util.SparseArray;

import com.prisario.file.util.FileTaskQueue;
import com.prisario.file.util.PathPermissionStore;

/**
 * A file operation run by FileTaskQueue. Before it runs, the queue shows DialogCommen when the task
 * writes into a storage folder not granted yet (mode 0) or wants the user's confirmation (mode 1);
 * the dialog finds the task again by its id.
 */
public abstract class FileTask {
    private static final SparseArray<FileTask> TASKS = new SparseArray<>();
    private static int lastId;

    private final int id;
    private volatile boolean resumed;
    private volatile boolean confirmed;

    protected FileTask() {
        synchronized (TASKS) {
            id = ++lastId;
            TASKS.put(id, this);
        }
    }

    /**
     * The waiting or running task with this id, or null when it has ended or was cancelled.
     */
    public static FileTask find(int taskId) {
        synchronized (TASKS) {
            return TASKS.get(taskId);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * The tree root (e.g. "primary%3AMusic") of the storage folder the task writes into, or null.
     */
    protected String getAccessRoot() {
        return null;
    }

    /**
     * Whether the user must confirm the task (the warning dialog) before it runs.
     */
    protected boolean needsConfirm() {
        return false;
    }

    /**
     * Does the work, on a background thread.
     */
    protected abstract void execute();

    /**
     * The dialog to show before running: 0 storage access, 1 warning, -1 none.
     */
    public int getDialogMode() {
        String root = getAccessRoot();
        if (!resumed && root != null && !PathPermissionStore.getInstance().hasPath(root)) {
            return 0;
        }
        return needsConfirm() && !confirmed ? 1 : -1;
    }

    public void run() {
        try {
            execute();
        } finally {
            forget();
        }
    }

    /**
     * Goes on after the storage-access dialog, whether or not the folder was granted.
     */
    public void resume() {
        resumed = true;
        FileTaskQueue.getInstance().executeNext();
    }

    /**
     * The user confirmed the warning; the queue's next executeNext runs the task.
     */
    public void confirm() {
        confirmed = true;
    }

    /**
     * Drops the task without running it; the queue goes on with the next one.
     */
    public void cancel() {
        forget();
        FileTaskQueue.getInstance().remove(this);
        FileTaskQueue.getInstance().executeNext();
    }

    private void forget() {
        synchronized (TASKS) {
            TASKS.remove(id);
        }
    }
}
