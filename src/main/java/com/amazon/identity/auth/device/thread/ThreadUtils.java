package com.amazon.identity.auth.device.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    /** Runs the SDK's network work off the calling thread. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
