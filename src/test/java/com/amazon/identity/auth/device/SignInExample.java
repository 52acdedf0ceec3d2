/*
 * Walks through one browser sign-in under Robolectric, printing each step. It starts authorize
 * with a Custom Tabs request and builds the holding SSOSupportActivity. It then feeds
 * WorkflowActivity a redirect carrying a code issued by SignInFixture.endpoint, and waits for the
 * listener's result and for the holding screen to finish. Nothing is asserted; the printed lines
 * are the output.
 */
package com.amazon.identity.auth.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in from authorize(…) to the access token, each step printed. */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

    @Test
    public void signIn() throws Exception {
        Application app = SignInFixture.setUp();
        System.out.println("1. Token endpoint stand-in on https://" + SignInFixture.endpoint.host()
                + "; AppInfo row for " + app.getPackageName() + ": client " + SignInFixture.CLIENT_ID);
        SignInTest.offerChromeCustomTabs(app);
        Activity host = Robolectric.buildActivity(Activity.class, new Intent("example.SIGN_IN")).setup().get();
        SignInFixture.Recorder listener = new SignInFixture.Recorder();

        AuthorizationManager.authorize(new AuthorizeRequest(new RequestContext(host, host.getIntent(),
                new CustomTabsIntent.Builder().build())), new String[] {"profile"}, new Bundle(), listener);
        // Started activities are read in the order they were launched: the page intent first, then
        // the holding screen's intent.
        Intent page = shadowOf(app).getNextStartedActivity();
        Intent holdingIntent = shadowOf(app).getNextStartedActivity();
        System.out.println("2. authorize(...) started " + holdingIntent.getComponent().getShortClassName()
                + " and opened the page in " + page.getPackage() + " Custom Tabs:\n   " + page.getDataString());
        // The holding screen is built from the very intent authorize launched, so it receives
        // whatever that intent carries.
        SSOSupportActivity holding = Robolectric.buildActivity(SSOSupportActivity.class, holdingIntent).setup().get();
        System.out.println("3. Holding screen shows: "
                + ((android.widget.TextView) holding.findViewById(
                        com.amazon.identity.auth.device.authorization.R.id.loading_text)).getText());

        // Builds the redirect from the page URL with a code parameter set to a newly issued code.
        Uri redirect = SignInFixture.redirect(page.getDataString(), "code", SignInFixture.endpoint.issueCode());
        System.out.println("4. The user signs in; the page redirects the browser to:\n   " + redirect);
        // Only create is driven; whatever it starts is read next as the relaunch and printed with
        // its flags in hex.
        WorkflowActivity workflow =
                Robolectric.buildActivity(WorkflowActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        System.out.println("5. WorkflowActivity handed the response on, started " + relaunch.getAction()
                + " again (flags 0x" + Integer.toHexString(relaunch.getFlags()) + ") and finishing=" + workflow.isFinishing());

        String result = listener.next();
        // Polls at most 100 times at 50 ms, about 5 seconds, for the holding screen to finish,
        // ending early once it does.
        for (int i = 0; i < 100 && !holding.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // Runs the tasks posted to the main looper, so anything queued there is done before the
        // last lines print.
        shadowOf(Looper.getMainLooper()).idle();
        // Prints the bundle on success, otherwise the error.
        System.out.println("6. Listener: on" + result + " " + (listener.bundle != null ? listener.bundle : listener.error));
        System.out.println("7. Holding screen finished through onAuthResult: " + holding.isFinishing());
    }
}
