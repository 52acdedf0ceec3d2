/*
 * Supplies a request's port, domain and URL; building the URL may throw AuthError.
 */
package com.amazon.identity.auth.device.endpoint;

import com.amazon.identity.auth.device.AuthError;

public interface RequestUrlBuilder {
    int getPort();

    String getDomain();

    String getRequestUrl() throws AuthError;
}
