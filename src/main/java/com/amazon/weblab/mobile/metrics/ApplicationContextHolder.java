package com.amazon.weblab.mobile.metrics;

import android.content.Context;

/**
 * Simple utility class to get the context for the running application
 */
public class ApplicationContextHolder {
    /**
     * This holds the application context only, never the caller's own context.
     */
    public static Context context;

    /**
     * Retrieves the application context set by setContext
     * @return the application context
     * @throws IllegalStateException if no context has been set
     */
    public static Context getContext() throws IllegalStateException {
        // Throws until setContext has been called at least once.
        if (context == null) {
            throw new IllegalStateException("application context has not been set");
        } else {
            return context;
        }
    }

    /**
     * Stores the application context of the given context.
     * @param context any app, service, or intent context
     */
    public static void setContext(Context context) throws IllegalArgumentException {
        // Storing getApplicationContext() rather than the argument keeps a short-lived context,
        // such as an Activity, from being held by this static field.
        ApplicationContextHolder.context = context.getApplicationContext();
    }
}
