/*
 * Represents a computation that has already failed, for callers that expect a Future. It reports
 * done and never cancelled. Each get, timed or not, throws a new ExecutionException wrapping the
 * same cause without waiting.
 */
package com.amazon.weblab.mobile;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that is already done and failed with the given cause.
 */
public class FailedFuture<T> implements Future<T> {
    public final Throwable cause;

    public FailedFuture(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Already complete, so there is nothing to cancel.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() throws ExecutionException {
        throw new ExecutionException(cause);
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws ExecutionException {
        throw new ExecutionException(cause);
    }
}
