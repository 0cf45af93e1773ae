package operation;

import android.content.Context;

import data.OperationData;

/**
 * One unit of a file operation: its data and, once {@link OperationManager} has run it, whether
 * it succeeded.
 */
public abstract class OperationTask<T extends OperationData> {

    private final T data;
    private boolean succeed;

    protected OperationTask(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * Does the work on a worker thread; true when it succeeded.
     */
    protected abstract boolean execute(Context context);

    boolean run(Context context) {
        succeed = execute(context);
        return succeed;
    }
}
