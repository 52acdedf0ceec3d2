package com.amazon.identity.auth.device;

import android.os.Bundle;

/**
 * The error the SDK hands to listeners and throws from its calls: a message, an optional cause and
 * the kind of failure.
 */
public class AuthError extends Exception {

    /** Key under which a remote service stores the error in its reply Bundle. */
    public static final String AUTH_ERROR_EXECEPTION = "AUTH_ERROR_EXECEPTION";

    public enum ERROR_TYPE {
        ERROR_BAD_PARAM,
        ERROR_UNKNOWN,
        ERROR_THREAD
    }

    public final ERROR_TYPE type;

    public AuthError(final String message, final ERROR_TYPE type) {
        this(message, null, type);
    }

    public AuthError(final String message, final Throwable cause, final ERROR_TYPE type) {
        super(message, cause);
        this.type = type;
    }

    /**
     * Reads the error that a reply Bundle carries under {@link #AUTH_ERROR_EXECEPTION}; null when
     * it carries none.
     */
    public static AuthError extractError(final Bundle bundle) {
        return bundle == null ? null : (AuthError) bundle.getSerializable(AUTH_ERROR_EXECEPTION);
    }
}
