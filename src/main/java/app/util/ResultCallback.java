package app.util;

/**
 * Receives the result of an operation, usually on the main thread.
 */
public interface ResultCallback<T> {

    boolean onResult(T result);
}
