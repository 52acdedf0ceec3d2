/*
 * Exposes a token reply's status code and parsing; both may throw AuthError.
 */
package com.amazon.identity.auth.device.endpoint;

import com.amazon.identity.auth.device.AuthError;

public interface TokenResponse {
    int getStatusCode() throws AuthError;

    void parse() throws AuthError;
}
