package com.amazon.identity.auth.device;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;

import java.util.UUID;

/**
 * A request waiting for its response URI. The request id travels in the URL and comes back in the
 * response, which matches the response to its request.
 */
public abstract class ActiveRequest {
    public final AuthorizeRequest originalRequest;
    public final String requestId;

    public ActiveRequest(final AuthorizeRequest originalRequest) {
        this.originalRequest = originalRequest;
        this.requestId = UUID.randomUUID().toString();
    }

    public AuthorizeRequest getOriginalRequest() {
        return originalRequest;
    }

    public abstract String getUrl(Context context) throws AuthError;

    public abstract boolean handleResponse(Uri response, Context context);
}
