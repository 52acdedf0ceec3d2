package com.amazon.identity.auth.device.api;

/**
 * A listener for a result that may also end in a cancel.
 *
 * @param <T> success result
 * @param <U> cancel result
 * @param <V> error
 */
public interface CancellableListener<T, U, V extends Exception> {
    void onSuccess(T result);

    void onError(V error);

    void onCancel(U result);
}
