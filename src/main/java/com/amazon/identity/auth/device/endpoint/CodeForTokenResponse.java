/*
 * Reads the token endpoint's JSON reply. parse reads the body as JSON first and checks the status
 * after, so every reply, success or error, must be JSON. Any other body ends in the
 * unreadable-response AuthError.
 */
package com.amazon.identity.auth.device.endpoint;

import com.amazon.identity.auth.device.AuthError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token endpoint's answer: on 200 the tokens and the access token's lifetime, else an OAuth2
 * error, which parse turns into an AuthError.
 */
public class CodeForTokenResponse implements TokenResponse {
    public final HttpResponse response;
    public String accessToken;
    public String refreshToken;
    public long expiresInSeconds;

    public CodeForTokenResponse(final HttpResponse response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public void parse() throws AuthError {
        try {
            final JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            if (getStatusCode() != HttpStatus.SC_OK) {
                // optString yields an empty string for an absent key, so a refusal without a
                // description still gives a message.
                throw new AuthError("Token exchange refused (" + getStatusCode() + "): " + json.optString("error") + " "
                        + json.optString("error_description"), AuthError.ERROR_TYPE.ERROR_UNKNOWN);
            }
            // Each key is required: getString and getLong throw JSONException when one is missing,
            // and the catch turns that into an AuthError. An expires_in of 3600 leaves
            // expiresInSeconds at 3600.
            accessToken = json.getString("access_token");
            refreshToken = json.getString("refresh_token");
            expiresInSeconds = json.getLong("expires_in");
        } catch (final IOException | JSONException e) {
            throw new AuthError("Unreadable token response: " + e.getMessage(), e, AuthError.ERROR_TYPE.ERROR_UNKNOWN);
        }
    }
}
