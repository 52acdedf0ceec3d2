package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * An app's request to sign in, made from the screen its request context names.
 */
public class AuthorizeRequest {
    public final RequestContext requestContext;

    public AuthorizeRequest(final RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * The kind of interactive request: the request's class name.
     */
    public String getRequestType() {
        return getClass().getName();
    }
}
