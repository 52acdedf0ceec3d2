/*
 * Declares a token request made with the Apache HTTP client. It takes its URL parts from
 * RequestUrlBuilder and supplies POST parameters, headers, verb, host and socket timeout. It
 * yields a raw HttpResponse from executeRequest and a TokenResponse from submit.
 */
package com.amazon.identity.auth.device.endpoint;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public interface APTokenRequest extends RequestUrlBuilder
{
    void preExecute() throws AuthError;

    TokenResponse submit() throws AuthError;

    /**
     * Unlike the other steps, this one reports transport failures as ClientProtocolException or
     * IOException rather than AuthError.
     */
    HttpResponse executeRequest() throws ClientProtocolException, IOException;

    void postExecute(HttpResponse response) throws AuthError;

    void initializeHttp() throws AuthError;

    void initializeUserAgent();

    void initializePostParams() throws AuthError;

    void initializeHeaders() throws AuthError;

    List<NameValuePair> getPostParameters();

    Header[] getHeaders();

    String getVerbAsString();

    String getHost(final Bundle bundle);

    void setSocketTimeout(final int timeout);
}
