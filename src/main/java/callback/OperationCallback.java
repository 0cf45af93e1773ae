package callback;

import android.content.Context;

import data.OperationData;
import operation.OperationTask;

/**
 * Hears about each task of a file operation as it ends. Subclasses override what they need.
 */
public class OperationCallback {

    /**
     * Called on the worker thread right after a task ran, before the next one starts; a good
     * place for the database work that follows a file change. Nothing by default.
     */
    public void doOperationOnEnd(Context context, OperationTask<? extends OperationData> task, boolean succeed) {
    }
}
