/*
 * After each task, recovers the throwable that ended it and builds a message from its simple class
 * name and text. A failure the pool passes in is used directly; otherwise, for a task wrapped as a
 * Future by submit, the stored exception is read back with get.
 */
package com.amazon.weblab.mobile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExceptionLoggingExecutor extends ThreadPoolExecutor {
    public ExceptionLoggingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String clientName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        String errorMessage = null;
        Throwable originException = null;
        if (t != null) {
            originException = t;
            errorMessage = t.getMessage();
        } else if (r instanceof Future) {
            // submit wraps a task in a Future that catches its exceptions, so t is null here; get
            // does not block because isDone was checked first.
            Future<?> future = (Future) r;
            if (future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (CancellationException e) {
                    originException = e;
                    errorMessage = e.getMessage();
                } catch (ExecutionException e) {
                    originException = e.getCause();
                    // A checked cause leaves errorMessage null, so only unchecked failures produce
                    // a message.
                    if ((originException instanceof RuntimeException) || (originException instanceof Error)) {
                        errorMessage = originException.getMessage();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (errorMessage != null) {
            String logMessage = originException.getClass().getSimpleName() + " message: " + errorMessage;
        }
    }
}
