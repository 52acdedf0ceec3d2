/*
 * Prepares a Robolectric run of the sign-in flow. setUp clears the static singletons the SDK keeps
 * between calls and creates the token endpoint once per JVM. It also writes one AppInfo row for
 * the test package whose authorization and exchange hosts both point at that endpoint. redirect
 * builds the URI the authorization page would send back, and Recorder keeps listener callbacks in
 * arrival order for tests to wait on.
 */
package com.amazon.identity.auth.device;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.datastore.AppInfoDatabaseHelper;
import com.amazon.identity.auth.internal.BrowsingExperienceManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.TokenEndpointStandIn;

/** What a sign-in run needs: the token stand-in, the app's AppInfo row on localhost, fresh SDK state. */
public final class SignInFixture {
    public static final String CLIENT_ID = "client-1";
    public static TokenEndpointStandIn endpoint;

    public static Application setUp() throws Exception {
        // Nulling these static instances gives each test a fresh SDK; otherwise state built in an
        // earlier test, with that test's context, would carry over.
        ResponseUriHelper.instance = null;
        InternalAuthManager.instance = null;
        BrowsingExperienceManager.instance = null;
        AuthorizationManager.authResultCallBack = null;
        // The endpoint field is static, so only the first setUp in a JVM creates it and later
        // tests reuse the same host.
        if (endpoint == null) {
            endpoint = new TokenEndpointStandIn(CLIENT_ID);
        }
        Application app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("AppFamilyId", "family-1");
        row.put("PackageName", app.getPackageName());
        row.put("AppVariantId", "variant-1");
        row.put("ClientId", CLIENT_ID);
        row.put("AllowedScopes", "profile");
        row.put("AuthzHost", endpoint.host());
        row.put("ExchangeHost", endpoint.host());
        AppInfoDatabaseHelper helper = new AppInfoDatabaseHelper(app);
        // insertOrThrow makes a refused insert fail setUp at once instead of returning -1 and
        // leaving the package without a row.
        helper.getWritableDatabase().insertOrThrow("AppInfo", null, row);
        helper.close();
        return app;
    }

    /** The redirect the authorization page sends for the URL, with the given parameters. */
    public static Uri redirect(String url, String... params) {
        Uri page = Uri.parse(url);
        // Keeps the page's redirect_uri and echoes its state, which carries the request id the SDK
        // uses to match the redirect to its pending request.
        Uri.Builder redirect = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("state", page.getQueryParameter("state"));
        // params alternate name and value, so ("code", "c") appends code=c after state; an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            redirect.appendQueryParameter(params[i], params[i + 1]);
        }
        return redirect.build();
    }

    /** Records the listener's calls, which may come from the exchange thread. */
    public static final class Recorder implements AuthorizationListener {
        /**
         * A thread-safe queue lets a callback on the exchange thread and next() on the test thread
         * work without locking; each callback adds one entry, so the entries keep the order of the
         * calls.
         */
        public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        /**
         * Written before the matching queue entry, so a test that has taken that entry sees the
         * value; volatile covers reads made without taking one.
         */
        public volatile Bundle bundle;
        public volatile AuthError error;

        @Override
        public void onSuccess(Bundle result) {
            bundle = result;
            calls.add("success");
        }

        @Override
        public void onError(AuthError e) {
            error = e;
            calls.add("error");
        }

        @Override
        public void onCancel(Bundle result) {
            // onCancel shares bundle with onSuccess, so tests tell the two apart by the queue
            // entry.
            bundle = result;
            calls.add("cancel");
        }

        public String next() throws InterruptedException {
            // Waits up to 20 seconds and returns null on timeout, so a missing callback fails the
            // following assertEquals instead of hanging the test.
            return calls.poll(20, TimeUnit.SECONDS);
        }
    }
}
