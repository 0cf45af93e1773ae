package app.lyric.file;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.AsyncRunner;
import app.task.TaskCallback;
import app.task.TaskItem;
import app.task.model.Task;
import app.util.MainThreadExecutor;

/**
 * Deletes and renames lyric files off the main thread.
 */
public final class LyricFileManager {

    private static final int TASK_DELETE = 1;
    private static final int TASK_RENAME = 2;

    private LyricFileManager() {
    }

    public static void delete(LyricFile lyricFile, TaskCallback.ResultListener listener) {
        execute(TASK_DELETE, () -> new File(lyricFile.getPath()).delete(), listener);
    }

    public static void rename(LyricFile lyricFile, String newPath, TaskCallback.ResultListener listener) {
        execute(TASK_RENAME, () -> new File(lyricFile.getPath()).renameTo(new File(newPath)), listener);
    }

    /**
     * Runs the file operation on the data worker, then tells the listener on the main thread. A
     * failed operation is reported as a task that tries it again.
     */
    private static void execute(int id, BooleanSupplier operation, TaskCallback.ResultListener listener) {
        AsyncRunner.execute(() -> {
            boolean done = operation.getAsBoolean();
            List<TaskItem<? extends Task>> failed = new ArrayList<>();
            if (!done) {
                failed.add(new TaskItem<>(new Task(id, operation::getAsBoolean)));
            }
            MainThreadExecutor.getInstance().post(() -> listener.onResult(failed, done ? 1 : 0));
        });
    }
}
