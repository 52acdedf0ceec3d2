/*
 * Routes a response URI to the waiting request by id through the process-wide ResponseUriHelper,
 * and fails with ERROR_BAD_PARAM while that helper has not been created.
 */
package com.amazon.identity.auth.device;

import android.net.Uri;

/**
 * Hands a response to the registered request with the given id.
 */
public final class ResponseManager {
    public static final ResponseManager instance = new ResponseManager();

    public static ResponseManager getInstance() {
        return instance;
    }

    public void handleResponse(final String requestId, final Uri response) throws AuthError {
        final ResponseUriHelper helper = ResponseUriHelper.instance;
        if (helper == null) {
            throw new AuthError("No active request for id " + requestId, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
        // Because the id is passed in, it is not read from the response's state; the helper throws
        // when no request is registered under it.
        helper.handleResponse(response, helper.context, requestId);
    }
}
