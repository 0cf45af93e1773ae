package com.prisario.file.util;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.DialogCommen;
import com.prisario.file.operation.task.FileTask;

import java.util.LinkedList;

import app.data.AsyncRunner;
import util.AppHolder;

/**
 * Runs file tasks one after another on the data thread; a task that needs a dialog first waits at
 * the head of the queue until the dialog resumes, confirms or cancels it.
 */
public final class FileTaskQueue {
    private static final FileTaskQueue INSTANCE = new FileTaskQueue();
    private final LinkedList<FileTask> tasks = new LinkedList<>();
    private boolean busy;

    private FileTaskQueue() {
    }

    public static FileTaskQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Queues a task; it runs once the tasks before it are done.
     */
    public synchronized void add(FileTask task) {
        tasks.add(task);
        if (!busy) executeNext();
    }

    public synchronized void remove(FileTask task) {
        tasks.remove(task);
    }

    /**
     * Runs the first queued task, or shows its dialog when it needs one.
     */
    public synchronized void executeNext() {
        FileTask task = tasks.peek();
        busy = task != null;
        if (task == null) return;
        int mode = task.getDialogMode();
        if (mode >= 0) {
            Context context = AppHolder.getInstance().getApplication();
            context.startActivity(new Intent(context, DialogCommen.class).putExtra("mode", mode)
                    .putExtra("taskId", task.getId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        tasks.remove(task);
        AsyncRunner.execute(() -> {
            task.run();
            executeNext();
        });
    }
}
