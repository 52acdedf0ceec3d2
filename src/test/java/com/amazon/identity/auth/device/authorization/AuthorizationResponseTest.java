/*
 * Exercises AuthorizationRequest directly, without activities. getUrl builds the authorize URL
 * against the host from the AppInfo row, SignInFixture.redirect forges the page's answer, and
 * handleResponse turns that answer into one listener call. Codes to exchange go to the token
 * endpoint on another thread, so those results are awaited with next(). Results decided inside
 * handleResponse are already queued and are read with poll().
 */
package com.amazon.identity.auth.device.authorization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.ResponseUriHelper;
import com.amazon.identity.auth.device.SignInFixture;
import com.amazon.identity.auth.device.SignInFixture.Recorder;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The authorization URL; the redirect URI ends in a cancel, a code or, after the exchange, a token. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationResponseTest {
    private Application app;
    private Recorder listener;

    @Before
    public void setUp() throws Exception {
        app = SignInFixture.setUp();
        listener = new Recorder();
    }

    /**
     * Builds a request for the test package with two scopes; getAppInfo reads the AppInfo row
     * written by SignInFixture.setUp, which supplies the hosts.
     */
    private AuthorizationRequest request(Bundle options) {
        return new AuthorizationRequest(new AuthorizeRequest(new RequestContext(app, null, null)), SignInFixture.CLIENT_ID,
                new String[] {"profile", "postal_code"}, options, new AppIdentifier().getAppInfo(app.getPackageName(), app),
                listener);
    }

    @Test
    public void codeRedirectIsExchangedForTheStandInsToken() throws Exception {
        AuthorizationRequest request = request(new Bundle());
        String url = request.getUrl(app);
        Uri page = Uri.parse(url);
        // The part before '?' must be the endpoint host plus /authorize; the scopes are joined by
        // one space, and redirect_uri uses the package name as its scheme.
        assertEquals("https://" + SignInFixture.endpoint.host() + "/authorize", url.substring(0, url.indexOf('?')));
        assertEquals(SignInFixture.CLIENT_ID, page.getQueryParameter("client_id"));
        assertEquals("profile postal_code", page.getQueryParameter("scope"));
        assertEquals(app.getPackageName() + "://authorize", page.getQueryParameter("redirect_uri"));
        Uri redirect = SignInFixture.redirect(url, "code", SignInFixture.endpoint.issueCode());
        // The id read back from the redirect equals the request's own id, which is how a redirect
        // finds its request.
        assertEquals(request.requestId, ResponseUriHelper.getRequestId(redirect));

        // handleResponse accepts the redirect and returns true at once; the token comes later from
        // the exchange.
        assertTrue(request.handleResponse(redirect, app));

        assertEquals("success", listener.next());
        assertTrue(listener.bundle.getString("accessToken").startsWith("access-"));
    }

    @Test
    public void authCodeOptionGivesTheCodeWithoutExchange() throws Exception {
        Bundle options = new Bundle();
        // With GET_AUTH_CODE set, onSuccess gets the code together with clientId and redirectURI
        // but no access token, all before handleResponse returns.
        options.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, true);
        AuthorizationRequest request = request(options);

        request.handleResponse(SignInFixture.redirect(request.getUrl(app), "code", "code-9"), app);

        assertEquals("success", listener.calls.poll());
        assertEquals("code-9", listener.bundle.getString("code"));
        assertEquals(SignInFixture.CLIENT_ID, listener.bundle.getString("clientId"));
        assertEquals(app.getPackageName() + "://authorize", listener.bundle.getString("redirectURI"));
        assertNull(listener.bundle.getString("accessToken"));
    }

    @Test
    public void cancelWinsAndErrorsEndInOnError() throws Exception {
        AuthorizationRequest request = request(new Bundle());
        String url = request.getUrl(app);

        // With both error and code present the error wins, and access_denied is reported through
        // onCancel with the value under CAUSE_ID.
        request.handleResponse(SignInFixture.redirect(url, "error", "access_denied", "code", "c"), app);
        assertEquals("cancel", listener.calls.poll());
        assertEquals("access_denied", listener.bundle.getString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val));

        // Any other error value reaches onError with that value in the message.
        request.handleResponse(SignInFixture.redirect(url, "error", "server_error"), app);
        assertEquals("error", listener.calls.poll());
        assertTrue(listener.error.getMessage().contains("server_error"));

        // One request object keeps handling answers: a redirect with neither code nor error, and a
        // URI of another scheme, each end in onError.
        request.handleResponse(SignInFixture.redirect(url), app);
        assertEquals("error", listener.calls.poll());
        request.handleResponse(Uri.parse("mailto:someone"), app);
        assertEquals("error", listener.calls.poll());

        // A code the endpoint never issued is refused with invalid_grant; that answer comes from
        // the exchange thread, hence next().
        request.handleResponse(SignInFixture.redirect(url, "code", "never-issued"), app);
        assertEquals("error", listener.next());
        assertTrue(listener.error.getMessage().contains("invalid_grant"));
    }

    @Test
    public void issuedCodeIsExchangedOnceAndTokenOnlyForAnOriginalRequest() throws Exception {
        Bundle options = new Bundle();
        // With no AuthorizeRequest the success bundle is expected to have no keys at all, so no
        // token is handed out.
        AuthorizationRequest request = new AuthorizationRequest(null, SignInFixture.CLIENT_ID, new String[] {"profile"},
                options, new AppIdentifier().getAppInfo(app.getPackageName(), app), listener);
        // Building the request must not add InteractiveRequestType to the caller's options Bundle.
        assertFalse(options.containsKey("InteractiveRequestType"));
        Uri redirect = SignInFixture.redirect(request.getUrl(app), "code", SignInFixture.endpoint.issueCode());

        request.handleResponse(redirect, app);
        assertEquals("success", listener.next());
        assertArrayEquals(new String[0], listener.bundle.keySet().toArray());

        // Sending the same code again ends in onError, since the endpoint accepts each issued code
        // only once.
        request.handleResponse(redirect, app);
        assertEquals("error", listener.next());
    }
}
